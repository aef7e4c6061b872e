package com.valrirel.api

import unnamed.JsonKey

/**
 * pilotName is required and non-null, read from the snake_case key pilot_name.
 */
data class ProfileAttributesDto(
    @field:JsonKey("pilot_name") val pilotName: String,
)
