/*
 * Holds one task point as Gson reads it, with every field nullable.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

/**
 * Coordinates stay strings, and radius_m maps to radiusM.
 */
data class TaskPoint(
    val name: String?,
    val code: String?,
    val role: String?,
    @SerializedName("radius_m") val radiusM: Int?,
    val lat: String?,
    val lon: String?,
    @SerializedName("observation_zone") val observationZone: TaskObservationZone?,
)
