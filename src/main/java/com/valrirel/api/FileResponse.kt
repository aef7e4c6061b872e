/*
 * Describes one stored file as the API returns it; Gson maps the snake_case JSON keys, and
 * attributes stays raw JSON that may be absent.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName
import com.google.gson.JsonElement

data class FileResponse(
    val id: String,
    @SerializedName("file_type")
    val fileType: FileType,
    val name: String,
    val size: Long,
    @SerializedName("content_type")
    val contentType: String,
    @SerializedName("crc32")
    val crc32: Long,
    val protected: Boolean,
    @SerializedName("created_at")
    val createdAt: String,
    val attributes: JsonElement? = null,
)
