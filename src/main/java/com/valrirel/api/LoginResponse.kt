/*
 * Login result: a token, its expiry string, and a LoginUser record.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class LoginResponse(
    val token: String,
    @SerializedName("expires_at") val expiresAt: String,
    val user: LoginUser,
)
