/*
 * Login body carrying an email and a password hash.
 */
package com.quanerix.data

data class LoginRequest(val email: String, val passwordHash: String)
