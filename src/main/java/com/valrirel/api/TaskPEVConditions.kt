package com.valrirel.api

import unnamed.k21

/**
 * Both values are nullable Ints, so either may be missing.
 */
data class TaskPEVConditions(
    @field:k21("wait_time_s") val waitTimeS: Int?,
    @field:k21("start_window_s") val startWindowS: Int?
)
