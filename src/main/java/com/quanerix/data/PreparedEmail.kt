/*
 * Holds a recipient, subject and body in the same shape as send's text arguments.
 */
package com.quanerix.data

data class PreparedEmail(val to: String, val subject: String, val body: String)
