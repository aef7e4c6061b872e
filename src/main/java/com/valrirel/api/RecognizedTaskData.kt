package com.valrirel.api

import com.google.gson.annotations.SerializedName

// Multi-word fields map to snake_case JSON keys
data class RecognizedTaskData(
    val summary: String?,
    @SerializedName("competition_name") val competitionName: String?,
    val `class`: String?,
    @SerializedName("task_date") val taskDate: String?,
    @SerializedName("task_number") val taskNumber: String?,
    @SerializedName("task_type") val taskType: String?,
    @SerializedName("aat_min_time_s") val aatMinTimeS: Int?,
    val points: List<TaskPoint>?,
    @SerializedName("start_conditions") val startConditions: TaskStartConditions?,
    @SerializedName("finish_conditions") val finishConditions: TaskFinishConditions?,
    @SerializedName("pev_conditions") val pevConditions: TaskPEVConditions?,
    val notes: List<String>?,
    val warnings: List<String>?,
    @SerializedName("general_warnings") val generalWarnings: List<String>?,
    @SerializedName("point_warnings") val pointWarnings: List<TaskPointWarning>?,
    @SerializedName("general_errors") val generalErrors: List<String>?,
    @SerializedName("point_errors") val pointErrors: List<TaskPointWarning>?,
)
