/*
 * Lists the kinds of stored file; Gson reads and writes each constant as its lowercase JSON
 * string.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

enum class FileType {
    @SerializedName("task") TASK,
    @SerializedName("igc") IGC,
    @SerializedName("points") POINTS,
    @SerializedName("airspaces") AIRSPACES,
    @SerializedName("profile") PROFILE,
    @SerializedName("plane") PLANE,
    @SerializedName("map") MAP,
}
