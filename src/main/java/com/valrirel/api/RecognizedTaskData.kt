package com.valrirel.api

import unnamed.k21

// Multi-word fields map to snake_case JSON keys
data class RecognizedTaskData(
    val summary: String?,
    @k21("competition_name") val competitionName: String?,
    val `class`: String?,
    @k21("task_date") val taskDate: String?,
    @k21("task_number") val taskNumber: String?,
    @k21("task_type") val taskType: String?,
    @k21("aat_min_time_s") val aatMinTimeS: Int?,
    val points: List<TaskPoint>?,
    @k21("start_conditions") val startConditions: TaskStartConditions?,
    @k21("finish_conditions") val finishConditions: TaskFinishConditions?,
    @k21("pev_conditions") val pevConditions: TaskPEVConditions?,
    val notes: List<String>?,
    val warnings: List<String>?,
    @k21("general_warnings") val generalWarnings: List<String>?,
    @k21("point_warnings") val pointWarnings: List<TaskPointWarning>?,
    @k21("general_errors") val generalErrors: List<String>?,
    @k21("point_errors") val pointErrors: List<TaskPointWarning>?,
)
