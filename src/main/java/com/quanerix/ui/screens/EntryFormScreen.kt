/*
 * Shows a form that creates or edits one time entry for the signed-in user. EntryFormScreen keeps
 * each field in its own remembered state holder. In Edit mode a LaunchedEffect fills those holders
 * from the repository; in New mode it only sets the date. The save button launches saveEntry in
 * the screen's coroutine scope and passes it the holders themselves, so the suspend function reads
 * the current values and writes loading and error back. saveEntry builds a TimeEntryEntity,
 * rejects a range that overlaps another entry of the same day, then adds or updates the entry and
 * calls onDone.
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.quanerix.core.Session
import com.quanerix.core.SessionUser
import com.quanerix.core.overlaps
import com.quanerix.core.weekStartMonday
import com.quanerix.data.ApiClient
import com.quanerix.data.TimeEntryRepository
import com.quanerix.data.db.AppDatabase
import com.quanerix.data.db.TimeEntryEntity
import kotlinx.coroutines.launch
import java.time.LocalDate

/**
 * Selector d'heure avec incréments de 15 minutes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TimePickerDropdown(
    label: String,
    selectedMinutes: Int,
    onMinutesSelected: (Int) -> Unit,
    modifier: Modifier = Modifier
) {
    // Each dropdown instance has its own open or closed flag, so the start and end pickers open
    // independently.
    var expanded by remember { mutableStateOf(false) }
    // The list is built once, because remember has no key, and holds 96 pairs (1440 / 15). For
    // example, 555 minutes gives h = 9 and m = 15, which displays as "09:15".
    val times = remember {
        (0 until 24 * 60 step 15).map { minutes ->
            val h = minutes / 60
            val m = minutes % 60
            minutes to "%02d:%02d".format(h, m)
        }
    }

    // A value that is not a multiple of 15, such as 500 loaded from a stored entry, finds no match
    // and shows an empty field, while selectedMinutes itself stays unchanged.
    val selectedTimeStr = times.find { it.first == selectedMinutes }?.second ?: ""

    val textFieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White,
        unfocusedTextColor = Color.White,
        focusedBorderColor = Color.White,
        unfocusedBorderColor = Color.White.copy(alpha = 0.7f)
    )

    ExposedDropdownMenuBox(
        expanded = expanded,
        onExpandedChange = { expanded = !expanded },
        modifier = modifier
    ) {
        // The field is read-only and its onValueChange is a no-op, so the menu items are the only
        // way to change the value.
        OutlinedTextField(
            value = selectedTimeStr,
            onValueChange = {},
            readOnly = true,
            label = { Text(label, color = Color.White) },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
            modifier = Modifier
                .fillMaxWidth()
                .menuAnchor(type = MenuAnchorType.PrimaryNotEditable, enabled = true),
            colors = textFieldColors
        )

        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false }
        ) {
            // Each item passes its minute value to the caller and closes the menu.
            times.forEach { (minutes, timeStr) ->
                DropdownMenuItem(
                    text = { Text(timeStr) },
                    onClick = {
                        onMinutesSelected(minutes)
                        expanded = false
                    }
                )
            }
        }
    }
}

/**
 * The form's mode: New carries the target day as an epoch day, and Edit carries the id of the
 * entry to load. Both are data classes, so LaunchedEffect(mode) restarts only when the value
 * actually differs.
 */
sealed interface EntryFormMode {
    data class New(val dateEpochDay: Long) : EntryFormMode
    data class Edit(val entryId: Long) : EntryFormMode
}

@Composable
fun EntryFormScreen(
    mode: EntryFormMode,
    onDone: () -> Unit,
    onCancel: () -> Unit
) {
    val context = LocalContext.current
    // The database handle and repository are remembered, so recompositions reuse one instance.
    val db = remember { AppDatabase.get(context) }
    val repo = remember {
        TimeEntryRepository(
            db.timeEntryDao(),
            db.weekClosureDao(),
            ApiClient.api
        )
    }
    val scope = rememberCoroutineScope()
    // When the session has no user, the composable returns early and draws nothing. collectAsState
    // makes it recompose when the user appears.
    val user = Session.user.collectAsState().value ?: return

    // Each field has a state object plus a delegated var. The object is what saveEntry receives,
    // so it can read and write the same state from outside composition.
    val dateEpochDayState = remember { mutableLongStateOf(0L) }
    var dateEpochDay by dateEpochDayState
    val entryIdState = remember { mutableStateOf<Long?>(null) }
    var entryId by entryIdState

    // The defaults are 420 minutes (07:00) and 1020 minutes (17:00).
    val startMinState = remember { mutableIntStateOf(7 * 60) } // 07:00
    var startMin by startMinState
    // The value is kept as text and parsed only at save time, where blank or non-numeric text
    // becomes 0.
    val lunchMinStrState = remember { mutableStateOf("30") }   // Input text libre
    var lunchMinStr by lunchMinStrState
    val endMinState = remember { mutableIntStateOf(17 * 60) }  // 17:00
    var endMin by endMinState

    val projectState = remember { mutableStateOf("") }
    var project by projectState
    val locationState = remember { mutableStateOf("") }
    var location by locationState
    // Money amounts are kept as free text. A comma decimal separator is accepted at save time.
    val perDiemStrState = remember { mutableStateOf("0.00") }
    var perDiemStr by perDiemStrState
    val hotelStrState = remember { mutableStateOf("0.00") }
    var hotelStr by hotelStrState
    val kmStrState = remember { mutableStateOf("0") }
    var kmStr by kmStrState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState

    // Chargement des données
    LaunchedEffect(mode) {
        // Keyed on mode, so a changed mode cancels a load that is still running and starts again.
        when (mode) {
            is EntryFormMode.New -> {
                dateEpochDay = mode.dateEpochDay
            }
            is EntryFormMode.Edit -> {
                // Saving waits for the load; if no entry is found the form closes rather than
                // saving a new entry on epoch day 0.
                loading = true
                val e = repo.findEntry(mode.entryId)
                if (e != null) {
                    // entryId is set only here. It decides both the title and whether saving adds
                    // or updates.
                    entryId = e.id
                    dateEpochDay = e.dateEpochDay
                    startMin = e.startMin
                    lunchMinStr = e.lunchMin.toString()
                    endMin = e.endMin
                    project = e.project
                    location = e.location
                    // String.format uses the default locale, so this can produce "12,50".
                    // saveEntry replaces the comma before parsing, so that value still
                    // round-trips.
                    perDiemStr = "%.2f".format(e.perDiem)
                    hotelStr = "%.2f".format(e.hotel)
                    kmStr = e.km.toString()
                    loading = false
                } else onCancel()
            }
        }
    }

    // Both values are recomputed only when dateEpochDay changes. Until the New-mode effect runs,
    // dateEpochDay is still 0.
    val date = remember(dateEpochDay) { LocalDate.ofEpochDay(dateEpochDay) }
    // The epoch day of weekStartMonday(date) is what saveEntry stores as weekStartEpochDay.
    val weekStartEpoch = remember(dateEpochDay) { weekStartMonday(date).toEpochDay() }

    val textFieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = Color.White,
        unfocusedTextColor = Color.White,
        focusedBorderColor = Color.White,
        unfocusedBorderColor = Color.White.copy(alpha = 0.7f)
    )

    Surface(
        modifier = Modifier.fillMaxSize(),
        color = Color.Transparent
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(16.dp)
                .verticalScroll(rememberScrollState())
        ) {
            // The title follows entryId rather than mode, so in Edit mode it reads "Nouvelle
            // entrée" until the load completes.
            Text(
                if (entryId == null) "Nouvelle entrée" else "Modifier entrée",
                style = MaterialTheme.typography.titleLarge,
                color = Color.White
            )
            Spacer(Modifier.height(16.dp))

            // --- Heures ---
            TimePickerDropdown(
                label = "Heure début",
                selectedMinutes = startMin,
                onMinutesSelected = { startMin = it }
            )
            Spacer(Modifier.height(12.dp))

            // Lunch reste libre
            OutlinedTextField(
                value = lunchMinStr,
                onValueChange = { if (it.all(Char::isDigit)) lunchMinStr = it },
                label = { Text("Pause Repas (min)", color = Color.White) },
                modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
                colors = textFieldColors
            )
            Spacer(Modifier.height(12.dp))

            TimePickerDropdown(
                label = "Heure fin",
                selectedMinutes = endMin,
                onMinutesSelected = { endMin = it }
            )
            Spacer(Modifier.height(12.dp))

            // --- Texte ---
            OutlinedTextField(value = project, onValueChange = { project = it },
                label = { Text("Projet", color = Color.White) }, modifier = Modifier.fillMaxWidth(), colors = textFieldColors)
            Spacer(Modifier.height(12.dp))

            OutlinedTextField(value = location, onValueChange = { location = it },
                label = { Text("Lieu", color = Color.White) }, modifier = Modifier.fillMaxWidth(), colors = textFieldColors)
            Spacer(Modifier.height(12.dp))

            // --- Chiffres ---
            OutlinedTextField(value = perDiemStr, onValueChange = { perDiemStr = it },
                label = { Text("Per Diem (€)", color = Color.White) }, modifier = Modifier.fillMaxWidth(), colors = textFieldColors)
            Spacer(Modifier.height(12.dp))

            OutlinedTextField(value = hotelStr, onValueChange = { hotelStr = it },
                label = { Text("Hôtel (€)", color = Color.White) }, modifier = Modifier.fillMaxWidth(), colors = textFieldColors)
            Spacer(Modifier.height(12.dp))

            // Km uses the same digits-only filter as the lunch break, with the same fallback to 0.
            OutlinedTextField(value = kmStr, onValueChange = { if (it.all(Char::isDigit)) kmStr = it },
                label = { Text("Km", color = Color.White) }, modifier = Modifier.fillMaxWidth(),
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), colors = textFieldColors)

            if (error != null) {
                // error holds the message of whatever saveEntry caught.
                Text(error!!, color = Color.Red, modifier = Modifier.padding(top = 8.dp))
            }

            Spacer(Modifier.height(24.dp))

            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                ModernButton("Annuler", onCancel, modifier = Modifier.weight(1f), color = Color.Gray)
                // The label shows "..." and the button is disabled while loading is true, both
                // during the Edit load and during a save.
                ModernButton(
                    if (loading) "..." else "Enregistrer",
                    onClick = {
                        scope.launch {
                            // Any earlier error is cleared before each attempt, so a successful
                            // retry leaves no stale message.
                            error = null
                            saveEntry(
                                user, weekStartEpoch, repo, onDone, loadingState, entryIdState, dateEpochDayState,
                                startMinState, lunchMinStrState, endMinState, projectState, locationState,
                                perDiemStrState, hotelStrState, kmStrState, errorState
                            )
                        }
                    },
                    modifier = Modifier.weight(1f),
                    enabled = !loading
                )
            }
            Spacer(Modifier.height(16.dp))
            CopyrightText()
        }
    }
}

/**
 * Validates and persists the form, reading every value from the state holders passed in. On
 * failure the exception's message goes into error, and the form stays open.
 */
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
    // loading stays true for the whole attempt, and finally resets it on every path.
    loading.value = true
    try {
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
                km = kmStr.value.toIntOrNull() ?: 0,
            )
        // Touching ends are allowed; the entry being edited is not compared with itself.
        require(repo.listDay(user.id, entry.dateEpochDay).none {
            // Only this user's entries on the same day are compared. A failed require throws with
            // the French message, the catch below shows it, and nothing is saved. For example,
            // 480–720 against an existing 600–900 is rejected.
            it.id != entry.id && overlaps(entry.startMin, entry.endMin, it.startMin, it.endMin)
        }) { "Cette plage chevauche une autre entrée." }
        // New entries go through addEntry together with the session token, while edits go through
        // updateEntry without it.
        if (entryId.value == null) repo.addEntry(entry, Session.token) else repo.updateEntry(entry)
        // onDone runs only after the write returns without throwing.
        onDone()
    } catch (t: Throwable) {
        // Every Throwable is caught here, and its message is shown. When the message is null,
        // error stays null, so no text appears.
        error.value = t.message
    } finally {
        loading.value = false
    }
}
