/*
 * Pairs a warning message with the index and optional name of a task point.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class TaskPointWarning(
    @SerializedName("point_index") val pointIndex: Int,
    @SerializedName("point_name") val pointName: String?,
    val message: String,
)
