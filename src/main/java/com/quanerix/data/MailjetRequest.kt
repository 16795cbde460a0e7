/*
 * Top-level send body; EmailService always puts exactly one message in it.
 */
package com.quanerix.data

data class MailjetRequest(val Messages: List<MailjetMessage>)
