/*
 * Holds an email address with an optional name, empty by default.
 */
package com.quanerix.data

data class EmailContact(
    val Email: String,
    val Name: String = ""
)
