package com.quanerix.ui.screens

import com.quanerix.core.Session
import com.quanerix.core.SessionUser
import com.quanerix.core.sha256
import com.quanerix.data.AuthRepository

private suspend fun loginWithEmail(
    repo: AuthRepository,
    email: androidx.compose.runtime.MutableState<String>,
    password: androidx.compose.runtime.MutableState<String>,
    error: androidx.compose.runtime.MutableState<String?>,
    loading: androidx.compose.runtime.MutableState<Boolean>,
    onLoggedIn: () -> Unit
) {
    try {
        val authResponse = repo.login(email.value, password.value.sha256())

        Session.set(
            SessionUser(
                id = authResponse.user.id,
                email = authResponse.user.email,
                displayName = authResponse.user.displayName,
                isAdmin = authResponse.user.isAdmin
            ),
            authResponse.token
        )

        onLoggedIn()
    } catch (e: Throwable) {
        error.value = e.message ?: "Erreur"
    } finally {
        loading.value = false
    }
}
