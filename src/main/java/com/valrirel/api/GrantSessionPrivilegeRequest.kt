/*
 * Request body carrying the password sent to gain a session privilege.
 */
package com.valrirel.api

data class GrantSessionPrivilegeRequest(
    val password: String,
)
