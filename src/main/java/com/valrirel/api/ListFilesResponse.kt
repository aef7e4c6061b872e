/*
 * Holds one page of files together with its limit and offset values.
 */
package com.valrirel.api

data class ListFilesResponse(
    val files: List<FileResponse>,
    val limit: Int,
    val offset: Int,
)
