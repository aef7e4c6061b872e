package com.valrirel.api

import unnamed.k21

/**
 * Every field is nullable, and coordinates are kept as strings, not numbers.
 */
data class TaskPoint(
    val name: String?,
    val code: String?,
    val role: String?,
    @k21("radius_m") val radiusM: Int?,
    val lat: String?,
    val lon: String?,
    @k21("observation_zone") val observationZone: TaskObservationZone?,
)
