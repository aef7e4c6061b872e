package com.valrirel.api

import unnamed.k21

/**
 * Multi-word fields map to snake_case JSON keys; expiresAt stays a raw string.
 */
data class ResolveShareResponse(
    @k21("file_id") val fileId: String,
    @k21("file_name") val fileName: String,
    @k21("file_type") val fileType: FileType,
    val size: Long,
    @k21("expires_at") val expiresAt: String,
)
