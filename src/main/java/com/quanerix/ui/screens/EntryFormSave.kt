package com.quanerix.ui.screens

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import com.quanerix.core.SessionUser
import com.quanerix.data.TimeEntryRepository
import com.quanerix.data.db.TimeEntryEntity

private suspend fun saveEntry(
  user: SessionUser,
  weekStartEpoch: Long,
  repo: TimeEntryRepository,
  onDone: () -> Unit,
  loading: MutableState<Boolean>,
  entryId: MutableState<Long?>,
  dateEpochDay: MutableLongState,
  startMin: MutableIntState,
  lunchMinStr: MutableState<String>,
  endMin: MutableIntState,
  project: MutableState<String>,
  location: MutableState<String>,
  perDiemStr: MutableState<String>,
  hotelStr: MutableState<String>,
  kmStr: MutableState<String>,
  error: MutableState<String?>,
) {
    loading.value = true
    try {
        // Blank or unparsable numbers save as 0, and a comma counts as the decimal separator, so
        // "12,5" becomes 12.5.
        val entry =
            TimeEntryEntity(
                id = entryId.value ?: 0,
                userId = user.id,
                dateEpochDay = dateEpochDay.longValue,
                weekStartEpochDay = weekStartEpoch,
                startMin = startMin.intValue,
                lunchMin = lunchMinStr.value.toIntOrNull() ?: 0,
                endMin = endMin.intValue,
                project = project.value.trim(),
                location = location.value.trim(),
                perDiem = perDiemStr.value.replace(',', '.').toDoubleOrNull() ?: 0.0,
                hotel = hotelStr.value.replace(',', '.').toDoubleOrNull() ?: 0.0,
                kmPers = kmStr.value.toIntOrNull() ?: 0,
            )
        // A null id marks a new entry, which is built with id 0.
        if (entryId.value == null) repo.addEntry(entry) else repo.updateEntry(entry)
        // Runs only when the save returned without throwing.
        onDone()
    } catch (t: Throwable) {
        error.value = t.message
    } finally {
        // Cleared on success and failure alike.
        loading.value = false
    }
}
