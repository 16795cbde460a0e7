/*
 * Shows one time entry's times, project, location and per diem, with edit and delete buttons that
 * are disabled while the week is closed. Edit only hands the entry id to the caller. Delete clears
 * the error, runs the repository call in the given scope, then reports success or failure through
 * the callbacks.
 */
package com.quanerix.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.quanerix.core.minutesToHHmm
import com.quanerix.data.TimeEntryRepository
import com.quanerix.data.db.TimeEntryEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@Composable
internal fun DayEntryContent(
  e: TimeEntryEntity,
  isWeekClosed: Boolean,
  onEdit: (Long) -> Unit,
  onAfterChange: () -> Unit,
  onError: (String?) -> Unit,
  repo: TimeEntryRepository,
  scope: CoroutineScope,
) {
  Column(Modifier.padding(14.dp)) {
    // Start and end are stored as minutes and formatted by minutesToHHmm, while lunch is shown as
    // raw minutes.
    Text("${minutesToHHmm(e.startMin)} → ${minutesToHHmm(e.endMin)}  (dîner ${e.lunchMin}m)", color = Color.White)
    Text("Projet: ${e.project}", color = Color.White)
    Text("Location: ${e.location}  |  Perdiem: ${e.perDiem}$", color = Color.White)

    Spacer(Modifier.height(8.dp))

    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
      ModernButton(
        text = "Modifier",
        onClick = { onEdit(e.id) },
        modifier = Modifier.weight(1f),
        enabled = !isWeekClosed,
        color = Color(0xFF2196F3)
      )
      ModernButton(
        text = "Supprimer",
        onClick = {
          onError(null)
          scope.launch {
            // The earlier onError(null) clears any previous message before launching, so only this
            // attempt's failure is shown.
            try {
              repo.deleteEntry(e)
              // Runs only if deleteEntry returned without throwing, so the caller refreshes after
              // a real change.
              onAfterChange()
            } catch (t: Throwable) {
              // A throwable without a message still gives non-null text, so the caller sees an
              // error rather than a cleared state.
              onError(t.message ?: "Erreur")
            }
          }
        },
        modifier = Modifier.weight(1f),
        enabled = !isWeekClosed,
        color = Color.Red
      )
    }
  }
}
