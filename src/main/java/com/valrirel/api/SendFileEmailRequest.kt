package com.valrirel.api

// ── File email delivery ────────────────────────────────────────────────────────

data class SendFileEmailRequest(
    val email: String,
    val consent: Boolean,
)
