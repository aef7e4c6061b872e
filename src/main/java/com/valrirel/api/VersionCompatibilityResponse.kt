/*
 * Gson model of the server's version compatibility answer for a client and channel.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class VersionCompatibilityResponse(
    val client: String,
    val channel: String,
    @SerializedName("min_compatible_version") val minCompatibleVersion: String,
    @SerializedName("newest_version") val newestVersion: String,
    @SerializedName("blocked_versions") val blockedVersions: List<String> = emptyList(),
    val status: String? = null,
)
