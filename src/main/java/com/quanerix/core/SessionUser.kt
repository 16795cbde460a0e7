/*
 * Plain immutable value holding a user's id, email, display name and admin flag.
 */
package com.quanerix.core

data class SessionUser(
    val id: Long,
    val email: String,
    val displayName: String,
    val isAdmin: Boolean
)
