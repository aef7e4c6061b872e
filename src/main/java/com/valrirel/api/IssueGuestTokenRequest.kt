/*
 * Requests a guest token for given scopes; ttlSeconds may stay null.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class IssueGuestTokenRequest(
    val scopes: List<String>,
    @SerializedName("ttl_seconds")
    val ttlSeconds: Int? = null,
)
