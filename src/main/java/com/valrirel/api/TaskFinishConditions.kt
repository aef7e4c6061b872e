/*
 * Holds optional task finish conditions that Gson fills from snake_case JSON keys.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

data class TaskFinishConditions(
    @field:SerializedName("min_height_m") val minHeightM: Double?,
    @field:SerializedName("min_height_ref") val minHeightRef: String?
)
