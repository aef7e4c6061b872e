package com.valrirel.api

import unnamed.k21

/**
 * Every condition is optional; open and close times stay unparsed strings.
 */
data class TaskStartConditions(
    @k21("max_speed_mps") val maxSpeedMps: Double?,
    @k21("max_height_m") val maxHeightM: Double?,
    @k21("max_height_ref") val maxHeightRef: String?,
    @k21("open_time") val openTime: String?,
    @k21("close_time") val closeTime: String?,
)
