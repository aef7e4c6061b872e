package com.valrirel.api

import unnamed.k21

/**
 * Timestamps are plain strings; only createdAt and updatedAt are required.
 */
data class TaskJob(
    val id: String,
    @field:k21("user_id") val userId: String,
    @field:k21("task_name") val taskName: String,
    val status: TaskJobStatus,
    @field:k21("cup_file_id") val cupFileId: String?,
    val attempts: Int,
    @field:k21("last_error") val lastError: String?,
    @field:k21("recognized_data") val recognizedData: RecognizedTaskData?,
    @field:k21("suggested_name") val suggestedName: String?,
    val comment: String?,
    val size: Long?,
    @field:k21("crc32") val crc32: Long?,
    @field:k21("created_at") val createdAt: String,
    @field:k21("updated_at") val updatedAt: String,
    @field:k21("started_at") val startedAt: String?,
    @field:k21("finished_at") val finishedAt: String?,
    @field:k21("next_attempt_at") val nextAttemptAt: String?,
    @field:k21("expires_at") val expiresAt: String?
)
