/*
 * Share request body; Gson leaves out a null ttl_seconds by default.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class CreateShareRequest(
    @SerializedName("ttl_seconds") val ttlSeconds: Int? = null
)
