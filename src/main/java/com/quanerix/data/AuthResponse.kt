/*
 * Pairs a session token with its user; login returns this.
 */
package com.quanerix.data

import com.quanerix.data.db.UserEntity

data class AuthResponse(
    val token: String,
    val user: UserEntity
)
