package com.quanerix

import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class AuthTest : AppTest() {
    @Test
    fun seededAdminSignsInToTheWeek() {
        compose.onNodeWithText("Connexion").assertExists()
        signIn(ADMIN, ADMIN_PASSWORD)
        waitFor("Bonjour, Admin Demo")
    }
}
