/*
 * Wraps a single message string, the only field this response carries.
 */
package com.valrirel.api

data class MessageResponse(val message: String)
