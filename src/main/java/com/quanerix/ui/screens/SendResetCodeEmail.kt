package com.quanerix.ui.screens

import android.content.Context
import android.widget.Toast
import com.quanerix.data.EmailService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun sendResetCodeEmail(
    emailService: EmailService,
    targetEmail: String,
    code: String,
    context: Context
) {
    try {
        emailService.send(
            to = targetEmail,
            subject = "Code de réinitialisation Konnec Paye",
            body = "Votre code de sécurité est : $code",
            fromEmail = "admin@quanerix.example"
        )
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Code envoyé !", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Erreur Mailjet : ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}
