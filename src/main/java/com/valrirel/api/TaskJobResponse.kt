/*
 * Wraps a single TaskJob under the JSON key job.
 */
package com.valrirel.api

data class TaskJobResponse(
    val job: TaskJob
)
