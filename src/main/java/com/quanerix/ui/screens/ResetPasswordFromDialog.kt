package com.quanerix.ui.screens

import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.quanerix.core.sha256
import com.quanerix.data.AuthRepository

private suspend fun resetPasswordFromDialog(
    repo: AuthRepository,
    emailToReset: String,
    newPass: String,
    context: android.content.Context,
    showForgotDialog: MutableState<Boolean>,
    error: MutableState<String?>
) {
    try {
        repo.resetPassword(emailToReset, newPass.sha256())
        showForgotDialog.value = false
        Toast.makeText(context, "Mot de passe mis à jour !", Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        error.value = e.message
    }
}
