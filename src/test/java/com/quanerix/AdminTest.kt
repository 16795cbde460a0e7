/*
 * Drives the admin screen end to end through AppTest's helpers. Entries are written straight into
 * the database, then the admin signs in and closes, reopens or exports the current week. The first
 * test checks three things: the mails the Mailjet mock server received, the stored closure, and
 * the read-only day view. The second reads the CSV file from the activity's cache directory and
 * the share intent that Robolectric recorded.
 */
package com.quanerix

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onNodeWithText
import com.quanerix.core.sha256
import com.quanerix.data.db.UserEntity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@Config(qualifiers = "w400dp-h1400dp")
class AdminTest : AppTest() {
    private fun employee(name: String): UserEntity = runBlocking {
        val email = name.lowercase().replace(" ", ".") + "@quanerix.example"
        db.userDao().insert(UserEntity(email = email, passwordHash = "x".sha256(), displayName = name, isAdmin = false))
        db.userDao().findByEmail(email)!!
    }

    @Test
    fun closingMailsAReportPerEmployeeAndLocksTheWeekUntilReopened() {
        // Emp A works 420 to 900 less 30 minutes of lunch, which is 450 minutes or 07:30. Emp B
        // works 480 minutes, or 08:00. Emp C's entry falls in the next week and must stay out of
        // the reports.
        entry(employee("Emp A"), monday, start = 420, end = 900, lunch = 30)
        entry(employee("Emp B"), monday.plusDays(1), start = 480, end = 960)
        entry(employee("Emp C"), monday.plusWeeks(1), start = 480, end = 960)
        signIn(ADMIN, ADMIN_PASSWORD)
        val admin = runBlocking { db.userDao().findByEmail(ADMIN) }!!
        // The admin's own Wednesday entry adds a third report. It also puts an entry in the
        // read-only day view, so its Modifier and Supprimer buttons can be checked.
        entry(admin, monday.plusDays(2), start = 480, end = 600)
        click("Admin")
        click("Fermer la semaine")
        waitFor("Rapport Hebdo - Emp A")

        until("reports mailed") { mailjet.requestCount == 3 }
        // Three reports are expected, for Emp A, Emp B and the admin, and each is addressed to the
        // admin's email.
        val mails = List(3) { mailjet.takeRequest().body.readUtf8() }
        assertTrue(mails.all { "\"To\":[{\"Email\":\"$ADMIN\"" in it })
        assertTrue(mails.any { "Rapport Hebdo - Emp A" in it && "TOTAL: 07:30" in it })
        assertTrue(mails.any { "Rapport Hebdo - Emp B" in it && "TOTAL: 08:00" in it })
        // Closures are keyed by the epoch day of the week's Monday, and they record which admin
        // closed the week.
        val closure = runBlocking { db.weekClosureDao().find(monday.toEpochDay()) }!!
        assertEquals(admin.id to ADMIN, closure.closedByAdminUserId to closure.adminEmail)

        click("Retour")
        waitFor("STATUT: Fermée")
        click(monday.plusDays(2).toString())
        waitFor("Semaine fermée: lecture seule")
        compose.onNodeWithText("+").assertDoesNotExist()
        compose.onNodeWithText("Modifier").assertIsNotEnabled()
        compose.onNodeWithText("Supprimer").assertIsNotEnabled()

        click("←")
        click("Admin")
        click("Rouvrir")
        until("closure removed") { runBlocking { db.weekClosureDao().find(monday.toEpochDay()) } == null }
        waitFor("STATUT: Ouverte")
    }

    @Test
    fun csvExportWritesTheWeekSheetAndSharesIt() {
        val emp = employee("Emp A")
        entry(emp, monday, start = 420, end = 900, lunch = 30, perDiem = 12.5)
        entry(emp, monday.plusDays(6), start = 480, end = 975)
        signIn(ADMIN, ADMIN_PASSWORD)
        click("Admin")
        click("CSV")

        val weekEnd = monday.plusDays(6)
        // The file name puts an underscore in place of the space in the display name and ends with
        // the week's Sunday.
        val lines = File(compose.activity.cacheDir, "Feuille_Temps_Emp_A_$weekEnd.csv").readLines()
        assertEquals("ACME INC,,,,,,,,,EMPLOYÉ: \"EMP A\"", lines[0])
        // The month name depends on the locale, so only letters are required between the day and
        // the year.
        assertTrue(lines[1], Regex(",,,,,,,,,SEMAINE TERMINANT LE: \"${weekEnd.dayOfMonth} \\p{L}+ ${weekEnd.year}\"").matches(lines[1]))
        // Columns run Sunday, then Monday to Saturday, then the day's hours, project, location and
        // per diem. Monday's 450 minutes give 7.5 in the second column; Sunday's 480 to 975, which
        // is 495 minutes, gives 8.25 in the first.
        assertEquals(",7.5,,,,,,7.5,\"P-1\",\"Lyon\",12.5", lines[3])
        assertEquals("8.25,,,,,,,8.25,\"P-1\",\"Lyon\",0", lines[4])
        // The totals row adds 7.5 and 8.25 to 15.75 hours, and 12.5 plus 0 to 12.5 per diem.
        assertEquals(",,,,,,TOTAL HEURES,15.75,,TOTAL PER DIE,12.5", lines[6])

        val chooser = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("text/csv", share.type)
        assertEquals("com.quanerix.fileprovider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)
    }
}
