package com.valrirel.api

import unnamed.k21

/**
 * Byte counts are Long so totals beyond Int range still fit.
 */
data class UserQuota(
    @k21("max_files") val maxFiles: Int,
    @k21("max_bytes") val maxBytes: Long,
    @k21("used_files") val usedFiles: Int,
    @k21("used_bytes") val usedBytes: Long,
)
