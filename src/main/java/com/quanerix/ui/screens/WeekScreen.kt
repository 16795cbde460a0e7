/*
 * Shows one week for the signed-in user. The header has a greeting, the week's span and its open
 * or closed status, and there are buttons to move between weeks. Each date gets a card that passes
 * that date's epoch day to onOpenDay. The chosen date lives in anchor, and start and days are
 * derived from it only when anchor changes. A new start triggers a repository lookup that sets
 * isClosed, while admin, logout and day navigation are left to the caller's callbacks.
 */
package com.quanerix.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.quanerix.core.Session
import com.quanerix.core.weekDatesMondayToSunday
import com.quanerix.core.weekStartMonday
import com.quanerix.data.ApiClient
import com.quanerix.data.TimeEntryRepository
import com.quanerix.data.db.AppDatabase
import java.time.LocalDate
import kotlinx.coroutines.launch

@Composable
fun WeekScreen(
    onOpenDay: (Long) -> Unit,
    onAdmin: () -> Unit,
    onLogout: () -> Unit
) {
    val ctx = LocalContext.current
    // remember keeps one database handle and one repository across recompositions instead of
    // calling AppDatabase.get and rebuilding the repository on every redraw.
    val db = remember { AppDatabase.get(ctx) }
    val repo = remember {
        TimeEntryRepository(
            entryDao = db.timeEntryDao(),
            weekDao = db.weekClosureDao(),
            api = ApiClient.api
        )
    }

    // While Session.user holds null the function returns before composing anything, so the screen
    // stays empty; collectAsState recomposes it once a user is emitted.
    val user = Session.user.collectAsState().value ?: return
    // anchor is any date inside the shown week, not necessarily its first day, and it is moved by
    // whole weeks so its weekday never changes.
    var anchor by remember { mutableStateOf(LocalDate.now()) }
    // Keyed on anchor, so start and days are recomputed after every navigation click.
    val start = remember(anchor) { weekStartMonday(anchor) }
    val days = remember(anchor) { weekDatesMondayToSunday(anchor) }

    // Not keyed on start, so after a week change the previous status shows until the lookup below
    // returns.
    var isClosed by remember { mutableStateOf(false) }

    // Rafraîchit le statut de la semaine
    LaunchedEffect(start) {
        // Launched in the effect's scope, so a change of start cancels a lookup still running for
        // the previous week and its reply can't overwrite isClosed.
        launch {
            // The week is identified by the day count of start since the Unix epoch.
            isClosed = repo.isWeekClosed(start.toEpochDay())
        }
    }

    Surface(modifier = Modifier.fillMaxSize(), color = Color.Transparent) {
        Column(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Header
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
                Column(Modifier.weight(1f)) {
                    Text("Bonjour, ${user.displayName}", color = Color.White, style = MaterialTheme.typography.titleLarge)
                    // end is start plus six days, so the header shows an inclusive seven-day span,
                    // Monday to Sunday when start is a Monday.
                    val end = start.plusDays(6)
                    Text("Semaine: $start \u2192 $end", color = Color.White)
                    // Shows "Ouverte" until the first lookup replies, because isClosed starts as
                    // false.
                    Text(if (isClosed) "STATUT: Ferm\u00e9e" else "STATUT: Ouverte", color = Color.White)
                }
                Column(horizontalAlignment = Alignment.End) {
                    // The Admin button is composed only for admin users, and the spacer below it
                    // stays either way.
                    if (user.isAdmin) ModernButton("Admin", onAdmin, color = Color(0xFF2196F3))
                    Spacer(Modifier.height(8.dp))
                    ModernButton("D\u00e9connexion", onLogout, color = Color(0xFF2196F3))
                }
            }

            Spacer(Modifier.height(16.dp))

            // Sélecteur semaine
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                // minusWeeks subtracts exactly seven days, so start moves to the previous week.
                ModernButton("\u2190", { anchor = anchor.minusWeeks(1) }, modifier = Modifier.weight(1f))
                // If today falls in the week already shown, start gets an equal value, so the
                // LaunchedEffect keyed on it does not run a new lookup.
                ModernButton("Aujourd'hui", { anchor = LocalDate.now() }, modifier = Modifier.weight(2f))
                ModernButton("\u2192", { anchor = anchor.plusWeeks(1) }, modifier = Modifier.weight(1f))
            }

            Spacer(Modifier.height(16.dp))

            // Pousse le reste en bas
            Column(
                modifier = Modifier.weight(1f)
            ) {
                // Liste des jours
                days.forEach { d ->
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 6.dp)
                            .clickable { onOpenDay(d.toEpochDay()) },

                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.7f))
                    ) {
                        Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.SpaceBetween) {
                            // LocalDate.toString gives the ISO yyyy-MM-dd form. The whole card is
                            // the click target, and the "Voir" label has no handler of its own.
                            Text(d.toString(), color = Color.White)
                            Text("Voir", color = Color(0xFF2196F3), style = MaterialTheme.typography.labelLarge)
                        }
                    }
                }

            }

            // Pied de page fixe tout en bas
            CopyrightText()
        }
    }
}
