/*
 * Shows one week of timesheets to an admin and lets the admin close or reopen that week. The week
 * comes from an anchor date passed through weekStartMonday. A LaunchedEffect keyed on that start
 * and on a reload counter reads the closure status and the week's entries, grouped per user and
 * named from the user table. Closing and reopening run AdminRepository calls in coroutines, then
 * bump the counter so the effect runs again. CSV and PDF exports run directly in the click
 * handler, and their errors are shown as text.
 */
package com.quanerix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.quanerix.core.CsvExporter
import com.quanerix.core.PdfExporter
import com.quanerix.core.Session
import com.quanerix.core.weekStartMonday
import com.quanerix.data.AdminRepository
import com.quanerix.data.ApiClient
import com.quanerix.data.EmailService
import com.quanerix.data.PreparedEmail
import com.quanerix.data.db.AppDatabase
import com.quanerix.data.db.TimeEntryEntity
import java.time.LocalDate
import kotlinx.coroutines.launch

@Composable
fun AdminScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // remember keeps one database, repository and mail service for the life of this composition,
    // so recompositions do not rebuild them.
    val db = remember { AppDatabase.get(context) }
    val repo = remember { AdminRepository(db.userDao(), db.timeEntryDao(), db.weekClosureDao(), ApiClient.api) }
    val emailService = remember {
        // Credentials are read from JVM system properties once, when the screen first composes.
        EmailService(System.getProperty("quanerix.mailjet.key", ""), System.getProperty("quanerix.mailjet.secret", ""))
    }
    val scope = rememberCoroutineScope()
    // With no signed-in user the composable returns before drawing anything, and it draws again
    // when Session.user emits a user.
    val user = Session.user.collectAsState().value ?: return

    var anchor by remember { mutableStateOf(LocalDate.now()) }
    // start is recomputed only when anchor changes, and the effect below is keyed on start, so it
    // runs again only when the computed start differs.
    val start = remember(anchor) { weekStartMonday(anchor) }
    var isClosed by remember { mutableStateOf(false) }
    var sheets by remember { mutableStateOf<List<Pair<String, List<TimeEntryEntity>>>>(emptyList()) }
    var reports by remember { mutableStateOf<List<PreparedEmail>>(emptyList()) }
    var error by remember { mutableStateOf<String?>(null) }
    // Used only as an effect key: incrementing it forces a reload after a close or a reopen even
    // though start is unchanged.
    var reloads by remember { mutableIntStateOf(0) }

    // The week's status and, per employee with entries that week, the entries to export.
    LaunchedEffect(start, reloads) {
        // The same epoch day keys both the closure lookup and the entry query, so the status and
        // the sheets describe one week.
        isClosed = repo.isWeekClosed(start.toEpochDay())
        // Maps each user id to its display name for labelling the groups below.
        val names = db.userDao().listAll().associate { it.id to it.displayName }
        // Groups keep the order in which each userId first appears in the query result; a userId
        // with no entry in names is dropped by mapNotNull, so its entries are not listed.
        sheets = db.timeEntryDao().listAllByWeek(start.toEpochDay()).groupBy { it.userId }
            .mapNotNull { (uid, entries) -> names[uid]?.let { it to entries } }
    }

    // Runs an export synchronously after clearing the previous message; any Exception becomes the
    // shown error, and "Erreur" is used when the exception has no message.
    fun export(block: () -> Unit) {
        error = null
        try {
            block()
        } catch (e: Exception) {
            error = e.message ?: "Erreur"
        }
    }

    Column(Modifier.fillMaxSize().padding(16.dp).verticalScroll(rememberScrollState())) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onBack) { Text("Retour", color = Color.White) }
            Text("Administration", color = Color.White, style = MaterialTheme.typography.titleLarge)
        }
        // The range is inclusive: start through start plus 6 days.
        Text("Semaine: $start \u2192 ${start.plusDays(6)}", color = Color.White)
        Text(if (isClosed) "STATUT: Ferm\u00e9e" else "STATUT: Ouverte", color = Color.White)
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Changing week also clears the report list, which belongs to the week the reports
            // were produced for.
            ModernButton("\u2190", { anchor = anchor.minusWeeks(1); reports = emptyList() }, modifier = Modifier.weight(1f))
            ModernButton("Aujourd'hui", { anchor = LocalDate.now(); reports = emptyList() }, modifier = Modifier.weight(2f))
            ModernButton("\u2192", { anchor = anchor.plusWeeks(1); reports = emptyList() }, modifier = Modifier.weight(1f))
        }
        Spacer(Modifier.height(12.dp))
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            ModernButton(
                "Fermer la semaine",
                onClick = {
                    error = null
                    scope.launch {
                        try {
                            // On success, reports holds what closeWeek returned; on failure, the
                            // assignment is skipped and reports keeps its previous value.
                            reports = repo.closeWeek(start.toEpochDay(), user.id, user.email, emailService)
                        } catch (e: Exception) {
                            error = e.message ?: "Erreur"
                        }
                        // Runs after both success and failure, so status and sheets are read again
                        // either way.
                        reloads++
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = !isClosed,
                color = Color.Red
            )
            ModernButton(
                "Rouvrir",
                onClick = {
                    scope.launch {
                        repo.reopenWeek(start.toEpochDay())
                        // Reopening clears the reports from the earlier closure before the status
                        // is reloaded.
                        reports = emptyList()
                        reloads++
                    }
                },
                modifier = Modifier.weight(1f),
                enabled = isClosed
            )
        }
        // Shows messages from both a failed close and a failed export.
        error?.let { Text(it, color = Color.Red, modifier = Modifier.padding(top = 8.dp)) }

        Spacer(Modifier.height(16.dp))
        Text("Feuilles de temps", color = Color.White, style = MaterialTheme.typography.titleMedium)
        // Shown when no named user has entries for the shown week.
        if (sheets.isEmpty()) Text("Aucune entr\u00e9e cette semaine", color = Color.White)
        sheets.forEach { (name, entries) ->
            Row(Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(name, color = Color.White, modifier = Modifier.weight(1f))
                // Each row exports only that user's entries for the shown week, inside export's
                // try.
                ModernButton("CSV", { export { CsvExporter.exportWeekToCsv(context, name, start, entries) } })
                Spacer(Modifier.width(8.dp))
                ModernButton("PDF", { export { PdfExporter.exportWeekToPdf(context, name, start, entries) } })
            }
        }

        // The report section appears only after a close that returned reports; week changes and
        // reopening clear it.
        if (reports.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            Text("Rapports envoy\u00e9s \u00e0 ${user.email}", color = Color.White, style = MaterialTheme.typography.titleMedium)
            reports.forEach { report ->
                Text(report.subject, color = Color.White, modifier = Modifier.padding(top = 8.dp))
                Text(report.body, color = Color.White.copy(alpha = 0.8f), style = MaterialTheme.typography.bodySmall)
            }
        }
        Spacer(Modifier.height(16.dp))
        CopyrightText()
    }
}
