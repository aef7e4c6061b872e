package com.valrirel.api

import unnamed.JsonKey

/**
 * Warning lists are nullable without defaults, so callers must handle null separately from empty.
 */
data class QrTaskResponse(
    @field:JsonKey("suggested_name") val suggestedName: String,
    val task: String,
    val warnings: List<String>?,
    @field:JsonKey("point_warnings") val pointWarnings: List<TaskPointWarning>?,
)
