/*
 * Carries the privilege_until time, kept as an unparsed string.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class GrantSessionPrivilegeResponse(
    @SerializedName("privilege_until")
    val privilegeUntil: String,
)
