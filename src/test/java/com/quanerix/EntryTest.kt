/*
 * Tests the week and day screens of a signed-in user: moving between weeks, adding, editing and
 * deleting an entry, the overlap check, and posting an entry to the backend. Each test signs in
 * through AppTest's helpers and finds days by their ISO date labels. Results are checked in the
 * database or in the backend's recorded requests.
 */
package com.quanerix

import androidx.compose.ui.test.onNodeWithText
import com.quanerix.core.Session
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.annotation.Config

// Tall enough for the entry form to fit without scrolling.
@Config(qualifiers = "w400dp-h1400dp")
class EntryTest : AppTest() {
    @Test
    fun weekShowsMondayToSundayMovesAndLogsOut() {
        signIn(ADMIN, ADMIN_PASSWORD)
        waitFor("Bonjour, Admin Demo")
        (0L..6L).forEach { compose.onNodeWithText(monday.plusDays(it).toString()).assertExists() }
        compose.onNodeWithText("Admin").assertExists()
        // → moves one week on, and the header then names the next Monday and Sunday.
        click("→")
        waitFor("Semaine: ${monday.plusWeeks(1)} → ${monday.plusWeeks(1).plusDays(6)}")
        click("←")
        // Two steps back from the next week land on the previous week, recognized by its Sunday.
        click("←")
        waitFor(monday.minusWeeks(1).plusDays(6).toString())
        click("Aujourd'hui")
        waitFor(monday.toString())
        click("Déconnexion")
        waitFor("Se connecter")
        assertNull(Session.user.value)
    }

    @Test
    fun entryIsAddedEditedAndDeletedFromItsDay() {
        val user = signInEmployee()
        compose.onNodeWithText("Admin").assertDoesNotExist()
        val day = monday.plusDays(2)
        click(day.toString())
        click("+")
        waitFor("Nouvelle entrée")
        // Spaces around the project and a comma as decimal point test the form's trimming and
        // parsing: the entry stores P-42 and 12.5.
        type("Projet", " P-42 ")
        type("Lieu", "Montréal")
        type("Per Diem (€)", "12,5")
        click("Enregistrer")
        until("saved") { runBlocking { db.timeEntryDao().listByDay(user.id, day.toEpochDay()) }.isNotEmpty() }
        waitFor("Projet: P-42")
        val added = runBlocking { db.timeEntryDao().listByDay(user.id, day.toEpochDay()) }.single()
        assertEquals(monday.toEpochDay() to 12.5, added.weekStartEpochDay to added.perDiem)
        // Fields left untouched take the form's defaults: 07:00 start, 30 minutes of lunch and
        // 17:00 end.
        assertEquals(listOf(420, 30, 1020), listOf(added.startMin, added.lunchMin, added.endMin))

        click("Modifier")
        waitFor("Modifier entrée")
        type("Projet", "P-43")
        click("Enregistrer")
        until("edited") { runBlocking { db.timeEntryDao().findById(added.id) }?.project == "P-43" }
        waitFor("Projet: P-43")
        val edited = runBlocking { db.timeEntryDao().findById(added.id) }!!
        // Editing only the project keeps every other field as it was.
        assertEquals("Montréal", edited.location)
        // updatedAtEpochMs must grow on each save.
        assertTrue(edited.updatedAtEpochMs > added.updatedAtEpochMs)

        click("Supprimer")
        until("entry gone") { !shows("Projet: P-43") }
        assertNull(runBlocking { db.timeEntryDao().findById(added.id) })
    }

    @Test
    fun touchingEntryIsSavedAndOverlappingOneRefused() {
        val user = signInEmployee()
        val day = monday.plusDays(1)
        // An entry from 17:00 to 18:00, that is 1020 to 1080.
        entry(user, day, start = 17 * 60, end = 18 * 60)
        click(day.toString())
        click("+")
        // The default entry ends at 1020, where the existing one begins. The two only touch, so it
        // is saved.
        click("Enregistrer")
        until("touching entry saved") { runBlocking { db.timeEntryDao().listByDay(user.id, day.toEpochDay()) }.size == 2 }

        // A second default entry covers the same 420 to 1020 as the one just saved, so it is
        // refused and two rows remain.
        click("+")
        click("Enregistrer")
        waitFor("Cette plage chevauche une autre entrée.")
        assertEquals(2, runBlocking { db.timeEntryDao().listByDay(user.id, day.toEpochDay()) }.size)
    }

    @Test
    fun withABackendTokenTheNewEntryIsPostedToTheBackend() {
        // The login gets token t-9 for user 9. Every other request gets its own body back, read
        // from a clone so the recorded body can still be read afterwards.
        backendAnswer = { request ->
            if (request.path == "/api/auth/login") MockResponse().setBody(
                """{"token":"t-9","user":{"id":9,"email":"remote@quanerix.example","passwordHash":"h",""" +
                    """"displayName":"Remote","isAdmin":false,"createdAtEpochMs":1}}"""
            ) else MockResponse().setBody(request.body.clone().readUtf8())
        }
        signIn("remote@quanerix.example", "pw")
        click(monday.toString())
        click("+")
        click("Enregistrer")
        until("posted") { backendRequests.any { it.path == "/api/entries" } }
        waitFor("Semaine ouverte")
        val posted = backendRequests.first { it.path == "/api/entries" }
        // The entry is posted with the backend token as a bearer token and carries the backend's
        // user id.
        assertEquals("Bearer t-9", posted.getHeader("Authorization"))
        assertTrue(posted.body.readUtf8().contains("\"userId\":9"))
    }
}
