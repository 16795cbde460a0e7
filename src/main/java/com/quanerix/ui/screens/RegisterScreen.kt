/*
 * Creates a non-admin account from a name, an email and a password, then signs the new user in.
 * The password is hashed with sha256 before AuthRepository.register is called. The returned id,
 * the trimmed name and the trimmed, lowercased email form the SessionUser placed in Session before
 * onDone runs. Any Exception along the way is shown as text on the form.
 */
package com.quanerix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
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
import com.quanerix.data.db.AppDatabase
import kotlinx.coroutines.launch

@Composable
fun RegisterScreen(onDone: () -> Unit, onBack: () -> Unit) {
    val context = LocalContext.current
    val db = remember { AppDatabase.get(context) }
    val repo = remember { AuthRepository(db.userDao(), ApiClient.api) }
    val scope = rememberCoroutineScope()
    // Plain delegated state is enough here because only this composable reads and writes it.
    var name by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text("Créer un compte", color = Color.White, style = MaterialTheme.typography.headlineMedium)
        Spacer(Modifier.height(24.dp))
        OutlinedTextField(value = name, onValueChange = { name = it }, label = { Text("Nom") },
            singleLine = true, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(value = email, onValueChange = { email = it }, label = { Text("Email") },
            singleLine = true, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(value = password, onValueChange = { password = it }, label = { Text("Mot de passe") },
            singleLine = true, modifier = Modifier.fillMaxWidth(), visualTransformation = PasswordVisualTransformation())
        error?.let { Text(it, color = Color.Red, modifier = Modifier.padding(top = 8.dp)) }
        Spacer(Modifier.height(16.dp))
        ModernButton(
            "Créer le compte",
            onClick = {
                error = null
                scope.launch {
                    try {
                        val id = repo.register(email, password.sha256(), name, isAdmin = false)
                        // Only the user is passed to Session.set here, while login also passes a
                        // token.
                        Session.set(SessionUser(id = id, email = email.trim().lowercase(), displayName = name.trim(), isAdmin = false))
                        // Reached only after register returned an id; an Exception skips the
                        // session and the navigation and shows its message instead.
                        onDone()
                    } catch (e: Exception) {
                        error = e.message ?: "Erreur"
                    }
                }
            },
            modifier = Modifier.fillMaxWidth()
        )
        // Leaves the screen without creating an account.
        TextButton(onClick = onBack) { Text("Retour", color = Color.White) }
        Spacer(Modifier.height(16.dp))
        CopyrightText()
    }
}
