/*
 * Gson model of a user's quota: limits and current usage, counted in files and bytes.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class UserQuota(
    @SerializedName("max_files") val maxFiles: Int,
    @SerializedName("max_bytes") val maxBytes: Long,
    @SerializedName("used_files") val usedFiles: Int,
    @SerializedName("used_bytes") val usedBytes: Long,
)
