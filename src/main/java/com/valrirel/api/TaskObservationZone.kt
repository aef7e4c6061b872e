package com.valrirel.api

import unnamed.k21

/**
 * Every field is nullable; raw sits beside the typed fields.
 */
data class TaskObservationZone(
    val type: String?,
    @field:k21("r1_m") val r1M: Int?,
    @field:k21("a1_deg") val a1Deg: Int?,
    @field:k21("r2_m") val r2M: Int?,
    @field:k21("a2_deg") val a2Deg: Int?,
    val direction: String?,
    @field:k21("is_exit_zone") val isExitZone: Boolean?,
    @field:k21("is_entry_zone") val isEntryZone: Boolean?,
    val raw: String?
)
