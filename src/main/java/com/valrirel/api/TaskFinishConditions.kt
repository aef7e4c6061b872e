package com.valrirel.api

import unnamed.k21

/**
 * Both fields are nullable, so either may be absent independently.
 */
data class TaskFinishConditions(
    @field:k21("min_height_m") val minHeightM: Double?,
    @field:k21("min_height_ref") val minHeightRef: String?
)
