package com.quanerix.data

// Request for reset‑password endpoint
// oldPasswordHash is optional.
data class ResetPasswordRequest(
    val email: String,
    val newPasswordHash: String,
    val oldPasswordHash: String? = null
)
