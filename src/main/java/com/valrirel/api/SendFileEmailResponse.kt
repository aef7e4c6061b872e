package com.valrirel.api

import unnamed.k21

/**
 * Only expiresAt is optional, defaulting to null when it is omitted.
 */
data class SendFileEmailResponse(
    val delivery: String,
    val recipient: String,
    @k21("expires_at") val expiresAt: String? = null,
)
