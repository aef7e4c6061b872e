/*
 * Reply of api/auth/me; the snake_case JSON keys map through SerializedName, and only
 * privilegeUntil is nullable.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class AuthMeResponse(
    val email: String,
    @SerializedName("is_admin") val isAdmin: Boolean,
    val channel: String,
    @SerializedName("privilege_until") val privilegeUntil: String?,
    @SerializedName("privilege_active") val privilegeActive: Boolean,
    val quota: UserQuota
)
