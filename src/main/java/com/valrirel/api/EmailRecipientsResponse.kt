/*
 * Holds the list of email recipients returned in one response body.
 */
package com.valrirel.api

data class EmailRecipientsResponse(
    val recipients: List<EmailRecipient>,
)
