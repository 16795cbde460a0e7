/*
 * Shows the time entries recorded for one day, for the user held in Session, and lets them be
 * opened, added or changed while that day's week is open. The screen builds its own
 * database-backed repository. On entry, and whenever the day changes, it reads whether the week is
 * closed and then loads the day's entries into local state. That closed flag drives the whole
 * layout: it hides the add button, disables tapping a card and switches the status line. Each
 * card's content reports errors into the shared error text and triggers the same reload after a
 * change.
 */
package com.quanerix.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.quanerix.core.Session
import com.quanerix.core.weekStartMonday
import com.quanerix.data.ApiClient
import com.quanerix.data.TimeEntryRepository
import com.quanerix.data.db.AppDatabase
import com.quanerix.data.db.TimeEntryEntity

import java.time.LocalDate

import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DayScreen(
    dateEpochDay: Long,
    onBack: () -> Unit,
    onAdd: () -> Unit,
    onEdit: (Long) -> Unit
) {
    val ctx = LocalContext.current
    // Both remember calls have no keys, so the database handle and repository are built once and
    // reused across recompositions of this screen.
    val db = remember { AppDatabase.get(ctx) }
    val repo = remember { TimeEntryRepository(db.timeEntryDao(), db.weekClosureDao(), ApiClient.api) }
    val scope = rememberCoroutineScope()

    // With no signed-in user the screen returns here and draws nothing; it recomposes when
    // Session.user emits a value.
    val u = Session.user.collectAsState().value ?: return

    // For example, a dateEpochDay of 0 gives 1970-01-01.
    val date = remember(dateEpochDay) { LocalDate.ofEpochDay(dateEpochDay) }
    // The epoch day from weekStartMonday is the key passed to isWeekClosed.
    val weekStart = remember(date) { weekStartMonday(date).toEpochDay() }

    // These states are not keyed by the date, so they keep their old values until refresh assigns
    // new ones.
    var entries by remember { mutableStateOf<List<TimeEntryEntity>>(emptyList()) }
    var weekClosed by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    // Reloads the week's closed state, then the day's entries for the current user.
    fun refresh() {
        // The work runs in the screen's own scope rather than in the caller's, so cards can also
        // call refresh from their click handlers.
        scope.launch {
            weekClosed = repo.isWeekClosed(weekStart)
            entries = repo.listDay(u.id, dateEpochDay)
        }
    }

    // Keyed on dateEpochDay, so the reload runs on first composition and again only when the day
    // changes.
    LaunchedEffect(dateEpochDay) { refresh() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Jour: ${date}", color = Color.White) },
                navigationIcon = { TextButton(onClick = onBack) { Text("←", color = Color.White) } },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent)
            )
        },
        floatingActionButton = {
            if (!weekClosed) {
                // Only composed while the week is open; the screen itself does not create the
                // entry.
                FloatingActionButton(onClick = onAdd, containerColor = Color(0xFF2196F3), contentColor = Color.White) {
                    Text("+")
                }
            }
        },
        containerColor = Color.Transparent
    ) { pad ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(pad)
                .padding(16.dp)
        ) {
            Text(
                if (weekClosed) "Semaine fermée: lecture seule" else "Semaine ouverte",
                color = Color.White
            )
            // Shows the last message passed to a card's onError, with a gap above it.
            error?.let { msg ->
                Spacer(Modifier.height(8.dp))
                Text(msg, color = Color.Red)
            }
            Spacer(Modifier.height(12.dp))

            LazyColumn(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                items(entries) { e ->
                    Card(
                        modifier = Modifier.fillMaxWidth().clickable(enabled = !weekClosed) { onEdit(e.id) },
                        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = .08f)),
                        shape = RoundedCornerShape(22.dp)
                    ) {
                        // The card content gets the repository and scope so it can act on the
                        // entry itself, and it calls refresh afterwards so the list and closed
                        // state stay in step.
                        DayEntryContent(
                            e = e,
                            isWeekClosed = weekClosed,
                            onEdit = onEdit,
                            onAfterChange = { refresh() },
                            onError = { error = it },
                            repo = repo,
                            scope = scope,
                        )
                    }
                }
            }
            // Placed after the weighted list, so it stays below the entries.
            CopyrightText()
        }
    }
}
