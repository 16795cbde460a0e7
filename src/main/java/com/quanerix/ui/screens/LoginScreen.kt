/*
 * Signs a user in, seeds a default admin account on first display, and offers a password reset
 * dialog. Login hashes the typed password with sha256, gets a token and a user from
 * AuthRepository, stores both in Session and then calls onLoggedIn. The loading flag disables the
 * button until loginWithEmail's finally clears it. The reset dialog has two steps: it mails a
 * six-digit code, then compares the typed code with the one kept in dialog state before passing
 * the hashed new password to resetPassword.
 */
package com.quanerix.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.quanerix.core.Session
import com.quanerix.core.SessionUser
import com.quanerix.core.sha256
import com.quanerix.data.ApiClient
import com.quanerix.data.AuthRepository
import com.quanerix.data.EmailService
import com.quanerix.data.db.AppDatabase
import com.quanerix.data.db.UserEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun LoginScreen(onLoggedIn: () -> Unit, onRegister: () -> Unit) {
    val context = LocalContext.current
    val db = remember { AppDatabase.get(context) }
    val repo = remember { AuthRepository(db.userDao(), ApiClient.api) }
    val scope = rememberCoroutineScope()
    // These are MutableState objects rather than delegated vars, so the helper functions below can
    // read and write them.
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }
    val loading = remember { mutableStateOf(false) }
    val showForgotDialog = remember { mutableStateOf(false) }

    // Room refuses blocking DAO calls on the main thread.
    LaunchedEffect(Unit) { withContext(Dispatchers.IO) { seedAdminUser(db) } }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Connexion", color = Color.White, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(
            value = email.value, onValueChange = { email.value = it },
            label = { Text("Email") }, singleLine = true, modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(
            value = password.value, onValueChange = { password.value = it },
            label = { Text("Mot de passe") }, singleLine = true, modifier = Modifier.fillMaxWidth(),
            visualTransformation = PasswordVisualTransformation()
        )
        error.value?.let { Text(it, color = Color.Red, modifier = Modifier.padding(top = 8.dp)) }
        Spacer(Modifier.height(16.dp))
        // While loading, the label switches to "..." and the button is disabled, so a second tap
        // cannot start a parallel login.
        ModernButton(
            if (loading.value) "..." else "Se connecter",
            onClick = {
                error.value = null
                loading.value = true
                scope.launch { loginWithEmail(repo, email, password, error, loading, onLoggedIn) }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading.value
        )
        // Only opens the dialog; the dialog closes itself by setting the same flag to false.
        TextButton(onClick = { showForgotDialog.value = true }) { Text("Mot de passe oublié ?", color = Color.White) }
        TextButton(onClick = onRegister) { Text("Créer un compte", color = Color.White) }
        Spacer(Modifier.height(16.dp))
        CopyrightText()
    }

    // The dialog is composed only while the flag is true, so its remembered state, including any
    // sent code, is dropped when it closes and starts empty the next time it opens.
    if (showForgotDialog.value) ForgotPasswordDialog(repo, context, showForgotDialog)
}

@Composable
private fun ForgotPasswordDialog(repo: AuthRepository, context: Context, showForgotDialog: MutableState<Boolean>) {
    // This scope is tied to the dialog, so coroutines launched from it are cancelled when the
    // dialog leaves composition.
    val scope = rememberCoroutineScope()
    val emailService = remember {
        EmailService(System.getProperty("quanerix.mailjet.key", ""), System.getProperty("quanerix.mailjet.secret", ""))
    }
    var emailToReset by remember { mutableStateOf("") }
    // Whether sentCode is null selects the step: null shows the email field and the send button,
    // and any other value adds the code and new password fields and the confirm button.
    var sentCode by remember { mutableStateOf<String?>(null) }
    var code by remember { mutableStateOf("") }
    var newPass by remember { mutableStateOf("") }
    val error = remember { mutableStateOf<String?>(null) }

    AlertDialog(
        onDismissRequest = { showForgotDialog.value = false },
        title = { Text("Mot de passe oublié") },
        text = {
            Column {
                OutlinedTextField(value = emailToReset, onValueChange = { emailToReset = it }, label = { Text("Email du compte") }, singleLine = true)
                if (sentCode != null) {
                    OutlinedTextField(value = code, onValueChange = { code = it }, label = { Text("Code reçu") }, singleLine = true)
                    OutlinedTextField(
                        value = newPass, onValueChange = { newPass = it }, label = { Text("Nouveau mot de passe") },
                        singleLine = true, visualTransformation = PasswordVisualTransformation()
                    )
                }
                error.value?.let { Text(it, color = Color.Red) }
            }
        },
        confirmButton = {
            if (sentCode == null) {
                // The code is drawn from 100000..999999 inclusive, so it always has six digits;
                // sentCode is set before the mail is sent, so the second step appears whether or
                // not sending succeeds.
                TextButton(onClick = {
                    val newCode = (100000..999999).random().toString()
                    sentCode = newCode
                    scope.launch { sendResetCodeEmail(emailService, emailToReset.trim(), newCode, context) }
                }) { Text("Envoyer le code") }
            } else {
                // Spaces around the typed code are ignored; a mismatch only shows an error and
                // keeps the dialog open for another try.
                TextButton(onClick = {
                    if (code.trim() != sentCode) {
                        error.value = "Code invalide."
                    } else {
                        error.value = null
                        // The new password is hashed inside resetPasswordFromDialog, which closes
                        // the dialog only when the reset succeeds.
                        scope.launch { resetPasswordFromDialog(repo, emailToReset, newPass, context, showForgotDialog, error) }
                    }
                }) { Text("Valider") }
            }
        },
        dismissButton = { TextButton(onClick = { showForgotDialog.value = false }) { Text("Annuler") } }
    )
}

/**
 * Takes the screen's MutableState holders so it can report back to the screen; repo.login receives
 * the sha256 of the password rather than the typed text.
 */
private suspend fun loginWithEmail(
    repo: AuthRepository,
    email: MutableState<String>,
    password: MutableState<String>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>,
    onLoggedIn: () -> Unit
) {
    try {
        val authResponse = repo.login(email.value, password.value.sha256())

        // The session is set before onLoggedIn runs, so the next screen can read the user from
        // Session.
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
        // Runs on success, on failure and on cancellation, so the button is enabled again in every
        // case.
        loading.value = false
    }
}

/**
 * An exception leaves the dialog open with its message shown; an exception with no message sets
 * error to null, so nothing is shown.
 */
private suspend fun resetPasswordFromDialog(
    repo: AuthRepository,
    emailToReset: String,
    newPass: String,
    context: Context,
    showForgotDialog: MutableState<Boolean>,
    error: MutableState<String?>
) {
    try {
        // Only the sha256 of the new password is passed on.
        repo.resetPassword(emailToReset, newPass.sha256())
        showForgotDialog.value = false
        // Called directly, because the dialog's coroutine scope comes from the composition and
        // runs on the main thread.
        Toast.makeText(context, "Mot de passe mis à jour !", Toast.LENGTH_LONG).show()
    } catch (e: Exception) {
        error.value = e.message
    }
}

/**
 * Reports the outcome only through a toast; failures are caught here, so the dialog's error text
 * is not changed.
 */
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
        // Switches to Main so the toast is shown from the main thread whatever dispatcher send
        // resumed on.
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Code envoyé !", Toast.LENGTH_SHORT).show()
        }
    } catch (e: Exception) {
        withContext(Dispatchers.Main) {
            Toast.makeText(context, "Erreur Mailjet : ${e.message}", Toast.LENGTH_LONG).show()
        }
    }
}

/**
 * Looks the user up, then inserts only if none exists, so a second run does nothing; insertSync
 * aborts on a duplicate email, so an insert for the same email landing between the two calls makes
 * this throw.
 */
private suspend fun seedAdminUser(db: AppDatabase) {
    val adminEmail = "admin@quanerix.example"
    if (db.userDao().getUserByEmailSync(adminEmail) == null) {
        db.userDao().insertSync(
            UserEntity(
                email = adminEmail,
                passwordHash = System.getProperty("quanerix.admin.password", "CHANGE_ME_ADMIN_PASSWORD").sha256(),
                displayName = "Admin Demo",
                isAdmin = true
            )
        )
    }
}
