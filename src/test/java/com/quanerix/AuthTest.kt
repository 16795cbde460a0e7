/*
 * Tests sign-in, registration and password reset through the login screens, and AuthRepository
 * directly. While the backend mock answers 503, sign-ins fall back to local accounts. The last
 * test sets the backend's answers itself, to check how a remote login is stored and then used
 * offline.
 */
package com.quanerix

import androidx.compose.ui.test.onNodeWithText
import com.quanerix.core.Session
import com.quanerix.core.sha256
import com.quanerix.data.ApiClient
import com.quanerix.data.AuthRepository
import kotlinx.coroutines.runBlocking
import okhttp3.Credentials
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class AuthTest : AppTest() {
    @Test
    fun bothSeededAdminsExistAndOneSignsInOffline() {
        compose.onNodeWithText("Connexion").assertExists()
        signIn(ADMIN, ADMIN_PASSWORD)
        waitFor("Bonjour, Admin Demo")
        // The backend is down, so the session carries the offline token of a local sign-in.
        assertEquals("offline", Session.token)
        until("callback's admin") { runBlocking { db.userDao().findByEmail("admin@mail.example") } != null }
        // The second seeded admin gets the hash of the password set through
        // quanerix.admin.password.
        assertEquals(ADMIN_PASSWORD.sha256(), runBlocking { db.userDao().findByEmail("admin@mail.example") }?.passwordHash)
    }

    @Test
    fun wrongPasswordStaysOnLoginWithTheError() {
        signIn(ADMIN, "wrong", succeeds = false)
        // The screen shows the backend's 503 error and the session stays empty.
        waitFor("Erreur: HTTP 503 Server Error")
        compose.onNodeWithText("Se connecter").assertExists()
        assertNull(Session.user.value)
    }

    @Test
    fun registerSignsInAndTheSameEmailIsRefusedAfter() {
        click("Créer un compte")
        type("Nom", "Jean Dupont")
        // Typed in mixed case, the email is stored lowercased, as checked below. The second
        // account then tries the same lowercase email and is refused.
        type("Email", "Jean@Quanerix.example")
        type("Mot de passe", "motdepasse")
        click("Créer le compte")
        until("registered") { Session.user.value != null }
        waitFor("Bonjour, Jean Dupont")
        assertEquals("jean@quanerix.example", Session.user.value?.email)

        click("Déconnexion")
        click("Créer un compte")
        type("Nom", "Autre")
        type("Email", "jean@quanerix.example")
        type("Mot de passe", "x")
        click("Créer le compte")
        waitFor("Email déjà utilisé.")
    }

    @Test
    fun resetPasswordTakesOnlyTheMailedCode() {
        click("Mot de passe oublié ?")
        type("Email du compte", ADMIN)
        click("Envoyer le code")
        until("code mailed") { mailjet.requestCount > 0 }
        val mail = mailjet.takeRequest()
        // The mail request carries basic auth built from the key and secret properties set in
        // AppTest.
        assertEquals(Credentials.basic("test-key", "test-secret"), mail.getHeader("Authorization"))
        // The code is the first run of six digits in the mail body.
        val code = Regex("\\d{6}").find(mail.body.readUtf8())!!.value

        // The wrong code is chosen so that it never equals the mailed one.
        type("Code reçu", if (code == "111111") "222222" else "111111")
        type("Nouveau mot de passe", "nouveau")
        click("Valider")
        waitFor("Code invalide.")
        type("Code reçu", code)
        click("Valider")
        // The dialog closes only once a code is accepted, which removes its Valider button.
        until("dialog closed") { !shows("Valider") }

        // After the reset, the old password no longer signs in.
        signIn(ADMIN, ADMIN_PASSWORD, succeeds = false)
        waitFor("Erreur: HTTP 503 Server Error")
        signIn(ADMIN, "nouveau")
        waitFor("Bonjour, Admin Demo")
    }

    @Test
    fun loginTakesTheBackendAnswerElseTheLocalAccount() = runBlocking {
        val repo = AuthRepository(db.userDao(), ApiClient.api)
        backendAnswer = {
            MockResponse().setBody(
                """{"token":"t-1","user":{"id":7,"email":"remote@quanerix.example","passwordHash":"h",""" +
                    """"displayName":"Remote","isAdmin":false,"createdAtEpochMs":1}}"""
            )
        }
        assertEquals("t-1", repo.login(" Remote@Quanerix.example", "h").token)
        assertEquals(7L, db.userDao().findByEmail("remote@quanerix.example")?.id)

        backendAnswer = { MockResponse().setResponseCode(401) }
        // With the backend refusing, the stored account signs in with the offline token and the
        // same id.
        val offline = repo.login("remote@quanerix.example", "h")
        assertEquals("offline" to 7L, offline.token to offline.user.id)
        // assertThrows takes a blocking call, hence the inner runBlocking.
        assertThrows(Exception::class.java) { runBlocking { repo.login("remote@quanerix.example", "other") } }
        // JUnit only runs test methods that return void, and without Unit this expression body
        // would return the exception from assertThrows.
        Unit
    }
}
