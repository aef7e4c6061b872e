package com.valrirel.api

import unnamed.k21

/**
 * When omitted, blockedVersions defaults to an empty list and status to null.
 */
data class VersionCompatibilityResponse(
    val client: String,
    val channel: String,
    @k21("min_compatible_version") val minCompatibleVersion: String,
    @k21("newest_version") val newestVersion: String,
    @k21("blocked_versions") val blockedVersions: List<String> = emptyList(),
    val status: String? = null,
)
