package com.valrirel.api

import unnamed.JsonKey

/**
 * Both fields default to null, so either may be left unset.
 */
data class PlaneAttributesDto(
    @field:JsonKey("aircraft_type") val aircraftType: String? = null,
    @field:JsonKey("competition_id") val competitionId: String? = null,
)
