/*
 * Holds IGC flight attributes: optional takeoff and landing time strings, a duration in seconds,
 * and a flag marking it exact.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class IgcFlightAttributesDto(
    @SerializedName("takeoff_at")
    val takeoffAt: String? = null,
    @SerializedName("landing_at")
    val landingAt: String? = null,
    @SerializedName("duration_s")
    val durationS: Long,
    @SerializedName("duration_exact")
    val durationExact: Boolean,
)
