/*
 * Holds one observation zone read from JSON: radii in whole metres and angles in whole degrees,
 * each optional, with the raw text kept alongside.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class TaskObservationZone(
    val type: String?,
    @field:SerializedName("r1_m") val r1M: Int?,
    @field:SerializedName("a1_deg") val a1Deg: Int?,
    @field:SerializedName("r2_m") val r2M: Int?,
    @field:SerializedName("a2_deg") val a2Deg: Int?,
    val direction: String?,
    @field:SerializedName("is_exit_zone") val isExitZone: Boolean?,
    @field:SerializedName("is_entry_zone") val isEntryZone: Boolean?,
    val raw: String?
)
