/*
 * Mirrors one job record that Gson reads from JSON, mapping its snake_case keys onto camelCase
 * properties.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

/**
 * Timestamps stay as unparsed strings. Gson does not enforce Kotlin nullability, so a missing key
 * can still leave a non-null field such as id or createdAt holding null.
 */
data class TaskJob(
    val id: String,
    @field:SerializedName("user_id") val userId: String,
    @field:SerializedName("task_name") val taskName: String,
    val status: TaskJobStatus,
    @field:SerializedName("cup_file_id") val cupFileId: String?,
    val attempts: Int,
    @field:SerializedName("last_error") val lastError: String?,
    @field:SerializedName("recognized_data") val recognizedData: RecognizedTaskData?,
    @field:SerializedName("suggested_name") val suggestedName: String?,
    val comment: String?,
    val size: Long?,
    @field:SerializedName("crc32") val crc32: Long?,
    @field:SerializedName("created_at") val createdAt: String,
    @field:SerializedName("updated_at") val updatedAt: String,
    @field:SerializedName("started_at") val startedAt: String?,
    @field:SerializedName("finished_at") val finishedAt: String?,
    @field:SerializedName("next_attempt_at") val nextAttemptAt: String?,
    @field:SerializedName("expires_at") val expiresAt: String?
)
