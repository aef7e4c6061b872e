/*
 * One saved email recipient; deleteEmailRecipient takes its id.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class EmailRecipient(
    val id: String,
    val email: String,
    @SerializedName("last_used_at") val lastUsedAt: String
)
