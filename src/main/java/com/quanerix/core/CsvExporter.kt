/*
 * Writes one week of time entries to a French-labelled CSV in the app cache, then opens a share
 * chooser for it. exportWeekToCsv sorts the entries by day and writes one row per entry, with the
 * hours in the matching weekday column. It adds up the totals for a closing row and hands the file
 * to shareFile only after the writer has closed, so the shared file is complete.
 */
package com.quanerix.core

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import com.quanerix.data.db.TimeEntryEntity
import java.io.File
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

object CsvExporter {
    fun exportWeekToCsv(
        context: Context,
        userName: String,
        weekStart: LocalDate,
        entries: List<TimeEntryEntity>
    ) {
        // The sheet is labelled by the week's last day; in the file name it appears as yyyy-MM-dd
        // through LocalDate.toString, so exporting the same user and week again overwrites the
        // same file.
        val weekEnd = weekStart.plusDays(6)
        val formatter = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.FRENCH)
        val fileName = "Feuille_Temps_${userName.replace(" ", "_")}_${weekEnd}.csv"
        val file = File(context.cacheDir, fileName)

        file.bufferedWriter().use { writer ->
            // Header info
            writer.write("ACME INC,,,,,,,,,EMPLOYÉ: \"${userName.uppercase()}\"\n")
            writer.write(",,,,,,,,,SEMAINE TERMINANT LE: \"${weekEnd.format(formatter)}\"\n")
            writer.write("\n")

            // Grid Headers
            writer.write("")

            // Data rows
            var totalHours = 0.0
            var totalPerDiem = 0.0

            entries.sortedBy { it.dateEpochDay }.forEach { entry ->
                val date = LocalDate.ofEpochDay(entry.dateEpochDay)
                // Worked minutes minus lunch, in hours: start 480, end 1020 and lunch 30 give 510
                // / 60 = 8.5.
                val hours = (entry.endMin - entry.startMin - entry.lunchMin) / 60.0
                totalHours += hours
                totalPerDiem += entry.perDiem

                // Day-of-week column: Sunday is 0, Monday 1, ..., Saturday 6
                val dayIndex = date.dayOfWeek.value % 7

                // Columns 0 to 6 are weekdays, 7 is the row total, 8 the project, 9 the location
                // and 10 the per diem; two entries on one date give two rows.
                val row = MutableList(11) { "" }
                row[dayIndex] = formatNum(hours)
                row[7] = formatNum(hours) // TOTAL
                // The quotes stop commas inside project or location text from splitting the
                // column.
                row[8] = "\"${entry.project}\""
                row[9] = "\"${entry.location}\""
                row[10] = formatNum(entry.perDiem)

                writer.write(row.joinToString(",") + "\n")
            }

            // Totals
            writer.write("\n")
            val totalRow = MutableList(11) { "" }
            totalRow[6] = "TOTAL HEURES"
            totalRow[7] = formatNum(totalHours)
            totalRow[9] = "TOTAL PER DIE"
            totalRow[10] = formatNum(totalPerDiem)
            writer.write(totalRow.joinToString(",") + "\n")

            writer.write("\n")
            writer.write("REMARQUES:\n")
            writer.write("")
        }

        shareFile(context, file)
    }

    /**
     * Whole values print without decimals (8.0 gives 8); others round to two places and lose
     * trailing zeros, so 7.5 becomes 7.50 and then 7.5.
     */
    private fun formatNum(d: Double): String {
        return if (d == d.toLong().toDouble()) {
            d.toLong().toString()
        } else {
            "%.2f".format(Locale.US, d).replace(".00", "").trimEnd('0').trimEnd('.')
        }
    }

    private fun shareFile(context: Context, file: File) {
        // The authority must match a FileProvider declared as the package name plus .fileprovider
        // that covers the cache directory, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "text/csv"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Partager la feuille de temps"))
    }
}
