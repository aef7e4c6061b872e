/*
 * Describes a resolved shared file; Gson maps its snake_case keys, and the expiry stays an
 * unparsed string.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class ResolveShareResponse(
    @SerializedName("file_id") val fileId: String,
    @SerializedName("file_name") val fileName: String,
    @SerializedName("file_type") val fileType: FileType,
    val size: Long,
    @SerializedName("expires_at") val expiresAt: String,
)
