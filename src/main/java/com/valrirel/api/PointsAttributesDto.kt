package com.valrirel.api

import unnamed.JsonKey

/**
 * waypointCount has no default and is a non-null Int under key waypoint_count.
 */
data class PointsAttributesDto(
    @field:JsonKey("waypoint_count") val waypointCount: Int,
)
