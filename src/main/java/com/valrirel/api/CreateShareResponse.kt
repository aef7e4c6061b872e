/*
 * Share creation reply: slug, full URL, and the expiry as a string.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class CreateShareResponse(
    val slug: String,
    val url: String,
    @SerializedName("expires_at") val expiresAt: String
)
