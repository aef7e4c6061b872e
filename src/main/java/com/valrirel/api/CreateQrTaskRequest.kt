/*
 * Request body holding the QR payload text for a new task.
 */
package com.valrirel.api

data class CreateQrTaskRequest(val payload: String)
