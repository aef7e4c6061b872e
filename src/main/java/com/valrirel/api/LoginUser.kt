/*
 * Pairs a user id with an email, both held as non-null strings.
 */
package com.valrirel.api

data class LoginUser(val id: String, val email: String)
