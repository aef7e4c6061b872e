/*
 * Gson model of task start limits; any limit may be absent, so each field is nullable.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

/**
 * Open and close times stay unparsed strings.
 */
data class TaskStartConditions(
    @SerializedName("max_speed_mps") val maxSpeedMps: Double?,
    @SerializedName("max_height_m") val maxHeightM: Double?,
    @SerializedName("max_height_ref") val maxHeightRef: String?,
    @SerializedName("open_time") val openTime: String?,
    @SerializedName("close_time") val closeTime: String?,
)
