/*
 * Request body with the email and password used to log in.
 */
package com.valrirel.api

data class LoginRequest(
    val email: String,
    val password: String,
)
