/*
 * Required type plus optional duration in seconds and distance in metres, read from snake_case
 * JSON.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class TaskAttributesDto(
    val type: String,
    @SerializedName("duration_s") val durationS: Long? = null,
    @SerializedName("distance_m") val distanceM: Double? = null,
)
