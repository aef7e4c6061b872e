/*
 * Returns the issued guest token with its expiry string, granted scopes and token type.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class IssueGuestTokenResponse(
    val token: String,
    @SerializedName("expires_at")
    val expiresAt: String,
    val scopes: List<String>,
    @SerializedName("token_type")
    val tokenType: String,
)
