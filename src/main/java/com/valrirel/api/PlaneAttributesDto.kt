/*
 * Maps two snake_case JSON keys to optional strings, null when a key is absent.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class PlaneAttributesDto(
    @field:SerializedName("aircraft_type") val aircraftType: String? = null,
    @field:SerializedName("competition_id") val competitionId: String? = null,
)
