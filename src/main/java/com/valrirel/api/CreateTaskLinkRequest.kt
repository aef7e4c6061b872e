/*
 * Request body carrying the URL for a link-based task.
 */
package com.valrirel.api

data class CreateTaskLinkRequest(val url: String)
