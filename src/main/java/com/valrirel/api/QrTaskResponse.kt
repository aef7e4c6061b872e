/*
 * Parses a reply holding a suggested name, a task string and two nullable warning lists.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class QrTaskResponse(
    @field:SerializedName("suggested_name") val suggestedName: String,
    val task: String,
    val warnings: List<String>?,
    @field:SerializedName("point_warnings") val pointWarnings: List<TaskPointWarning>?,
)
