package com.valrirel.api

import unnamed.k21

/**
 * A warning always has an index and message; the name may be null.
 */
data class TaskPointWarning(
    @k21("point_index") val pointIndex: Int,
    @k21("point_name") val pointName: String?,
    val message: String,
)
