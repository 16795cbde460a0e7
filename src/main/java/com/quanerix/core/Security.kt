package com.quanerix.core

import java.security.MessageDigest

/**
 * Hashes the string's UTF-8 bytes with SHA-256 and returns 64 lowercase hex characters.
 */
fun String.sha256(): String {
    val md = MessageDigest.getInstance("SHA-256")
    val bytes = md.digest(toByteArray())
    return bytes.joinToString("") { "%02x".format(it) }
}
