/*
 * Optional wait time and start window, both in whole seconds, read from JSON.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class TaskPEVConditions(
    @field:SerializedName("wait_time_s") val waitTimeS: Int?,
    @field:SerializedName("start_window_s") val startWindowS: Int?
)
