/*
 * One Mailjet message; EmailService never sets HTMLPart, so it stays null.
 */
package com.quanerix.data

data class MailjetMessage(
    val From: EmailContact,
    val To: List<EmailContact>,
    val Subject: String,
    val TextPart: String,
    val HTMLPart: String? = null
)
