/*
 * Maps waypoint_count to an Int; Gson leaves it 0 when the key is missing.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class PointsAttributesDto(
    @field:SerializedName("waypoint_count") val waypointCount: Int,
)
