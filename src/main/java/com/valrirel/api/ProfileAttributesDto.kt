/*
 * Maps pilot_name to a String that Gson can leave null despite its type.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class ProfileAttributesDto(
    @field:SerializedName("pilot_name") val pilotName: String,
)
