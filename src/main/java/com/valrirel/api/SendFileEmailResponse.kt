/*
 * Result of emailing a file; the expiry may be null.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class SendFileEmailResponse(
    val delivery: String,
    val recipient: String,
    @SerializedName("expires_at") val expiresAt: String? = null,
)
