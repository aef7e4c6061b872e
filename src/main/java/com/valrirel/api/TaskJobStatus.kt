/*
 * Lists the job states that Gson parses from lowercase JSON names.
 */
package com.valrirel.api

import com.google.gson.annotations.SerializedName

enum class TaskJobStatus {
    @SerializedName("pending")
    PENDING,

    @SerializedName("running")
    RUNNING,

    @SerializedName("draft")
    DRAFT,

    @SerializedName("failed")
    FAILED;

    /**
     * True only for DRAFT and FAILED; PENDING and RUNNING are not terminal.
     */
    val isTerminal: Boolean
        get() = this == DRAFT || this == FAILED
}
