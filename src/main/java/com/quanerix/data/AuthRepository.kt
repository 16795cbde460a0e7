/*
 * Registers users, logs them in and resets passwords against a local user table, calling the
 * remote API for login and reset. Login prefers the server and caches the user it returns; on any
 * exception it checks the stored hash instead. Emails are trimmed and lowercased before every
 * lookup.
 */
package com.quanerix.data

import android.util.Log
import com.quanerix.data.db.UserDao
import com.quanerix.data.db.UserEntity

class AuthRepository(private val userDao: UserDao, private val api: KonnecApi) {

    /**
     * Registration is local only; the api is never called here.
     */
    suspend fun register(email: String, passwordHash: String, displayName: String, isAdmin: Boolean): Long {
        val normalizedEmail = email.trim().lowercase()
        val existing = userDao.findByEmail(normalizedEmail)
        require(existing == null) { "Email déjà utilisé." }
        
        return userDao.insert(
            UserEntity(email = normalizedEmail, passwordHash = passwordHash, displayName = displayName.trim(), isAdmin = isAdmin)
        )
    }

    suspend fun login(email: String, passwordHash: String): AuthResponse {
        return try {
            val normalizedEmail = email.trim().lowercase()
            Log.d("AuthRepository", "Tentative de login API pour: $normalizedEmail")
            
            val response = api.login(LoginRequest(normalizedEmail, passwordHash))
            // On synchronise l'utilisateur de la réponse dans la BD locale
            userDao.insert(response.user)
            response
        } catch (e: Exception) {
            Log.e("AuthRepository", "Erreur API: ${e.message}", e)
            // Tente de se connecter localement
            val normalizedEmail = email.trim().lowercase()
            val localUser = userDao.findByEmail(normalizedEmail)
            Log.d("AuthRepository", "Tentative locale pour $normalizedEmail - Trouvé: ${localUser != null}")
            
            // Offline login needs an exact hash match, and the token is then 'offline'.
            if (localUser != null && localUser.passwordHash == passwordHash) {
                Log.i("AuthRepository", "Login local réussi (Mode hors-ligne)")
                AuthResponse("offline", localUser)
            } else {
                // A message containing 404 becomes a configuration hint; a null message yields
                // 'Erreur: null'.
                val errorMsg = if (e.message?.contains("404") == true) "Serveur mal configuré (404)" else e.message
                throw Exception("Erreur: $errorMsg")
            }
        }
    }

    suspend fun resetPassword(email: String, newPasswordHash: String) {
        try {
            api.resetPassword(ResetPasswordRequest(email.trim().lowercase(), newPasswordHash))
        } catch (e: Exception) {
            Log.e("AuthRepository", "Serveur non mis à jour, mise à jour locale uniquement", e)
        }
        
        val normalizedEmail = email.trim().lowercase()
        // Throws when the user is not on this device, even if the server accepted the reset.
        val localUser = userDao.findByEmail(normalizedEmail) ?: throw Exception("Utilisateur introuvable sur cet appareil.")
        userDao.update(localUser.copy(passwordHash = newPasswordHash))
    }
}
