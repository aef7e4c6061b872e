package com.valrirel.api

import unnamed.k21

/**
 * Only type is required; duration and distance default to null.
 */
data class TaskAttributesDto(
    val type: String,
    @k21("duration_s") val durationS: Long? = null,
    @k21("distance_m") val distanceM: Double? = null,
)
