package com.valrirel.api

import unnamed.k21

enum class TaskJobStatus {
    @k21("pending")
    PENDING,

    @k21("running")
    RUNNING,

    @k21("draft")
    DRAFT,

    @k21("failed")
    FAILED;

    /**
     * Only DRAFT and FAILED are terminal; PENDING and RUNNING return false.
     */
    val isTerminal: Boolean
        get() = this == DRAFT || this == FAILED
}
