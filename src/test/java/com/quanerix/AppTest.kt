package com.quanerix

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.quanerix.core.Session
import com.quanerix.data.db.AppDatabase
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue

/**
 * Runs MainActivity as the app does, with a fresh database and session, the backend setting
 * pointing at [backend] (down unless a test answers) and Mailjet's at [mailjet].
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule(order = 0)
    val fresh = object : ExternalResource() {
        override fun before() {
            Session.clear()
            AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
            backendAnswer = { MockResponse().setResponseCode(503) }
            backendRequests.clear()
            mailjet = MockWebServer().apply { start() }
            System.setProperty("quanerix.mailjet.url", mailjet.url("/").toString())
        }

        override fun after() = mailjet.shutdown()
    }

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    lateinit var mailjet: MockWebServer

    val db: AppDatabase get() = AppDatabase.get(ApplicationProvider.getApplicationContext())

    fun waitFor(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    fun signIn(email: String, password: String) {
        waitFor("Se connecter")
        compose.waitUntil(10_000) { runBlocking { db.userDao().findByEmail(email) } != null || backendAnswer !== down }
        compose.onNodeWithText("Email").performTextInput(email)
        compose.onNodeWithText("Mot de passe").performTextInput(password)
        compose.onNodeWithText("Se connecter").performClick()
    }

    companion object {
        const val ADMIN = "admin@quanerix.example"
        const val ADMIN_PASSWORD = "CHANGE_ME_ADMIN_PASSWORD"
        private val down: (RecordedRequest) -> MockResponse = { MockResponse().setResponseCode(503) }
        var backendAnswer: (RecordedRequest) -> MockResponse = down
        val backendRequests = LinkedBlockingQueue<RecordedRequest>()
        val backend = MockWebServer().apply {
            dispatcher = object : Dispatcher() {
                override fun dispatch(request: RecordedRequest): MockResponse {
                    backendRequests.add(request)
                    return backendAnswer(request)
                }
            }
            start()
        }

        init {
            System.setProperty("quanerix.backend.url", backend.url("/api/").toString())
            System.setProperty("quanerix.mailjet.key", "test-key")
            System.setProperty("quanerix.mailjet.secret", "test-secret")
        }
    }
}
