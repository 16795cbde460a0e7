/*
 * Draws one week of time entries onto a single A4 PdfDocument page, writes it to the app cache and
 * opens a share chooser for it. exportWeekToPdf works top to bottom with a single Paint: logo,
 * employee and week header, grid header, one line per entry sorted by day, then the totals for
 * hours, per diem, hotel and km and a remarks line. Because the Paint is reused, each section sets
 * its own alignment, typeface and size before drawing. The page is finished and written before
 * shareFile builds the content URI.
 */
package com.quanerix.core

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import androidx.core.content.FileProvider
import com.quanerix.R
import com.quanerix.data.db.TimeEntryEntity
import java.io.File
import java.io.FileOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

object PdfExporter {
    fun exportWeekToPdf(
        context: Context,
        userName: String,
        weekStart: LocalDate,
        entries: List<TimeEntryEntity>
    ) {
        val weekEnd = weekStart.plusDays(6)
        val formatterFr = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.FRENCH)
        val fileName = "Feuille_Temps_${userName.replace(" ", "_")}_${weekEnd}.pdf"
        val file = File(context.cacheDir, fileName)

        val document = PdfDocument()
        // 595 by 842 points; the layout keeps 40-point margins, so right-aligned text anchors at x
        // 555.
        val pageInfo = PdfDocument.PageInfo.Builder(595, 842, 1).create() // A4 size (72 DPI)
        val page = document.startPage(pageInfo)
        val canvas: Canvas = page.canvas
        val paint = Paint()

        // 1. Draw Logo (Top Left)
        val logoBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.logo_konnec)
        if (logoBitmap != null) {
            val scaledWidth = 140f
            // Keeps the aspect ratio at a 140-point width: a 400 by 200 bitmap draws at 140 by 70.
            // A failed decode skips the logo.
            val scaledHeight = logoBitmap.height * scaledWidth / logoBitmap.width
            canvas.drawBitmap(logoBitmap, null, RectF(40f, 40f, 40f + scaledWidth, 40f + scaledHeight), null)
        }

        // 2. Date & Employee Info (Top Right)
        paint.textSize = 10f
        paint.color = Color.BLACK
        paint.textAlign = Paint.Align.RIGHT
        
        canvas.drawText("" + userName.uppercase(), 555f, 60f, paint)
        canvas.drawText("SEMAINE TERMINANT LE: ${weekEnd.format(formatterFr)}", 555f, 75f, paint)

        // 3. Grid Headers
        val startY = 150f
        // Thirteen widths for seven weekdays, total, project, location, per diem, hotel and km;
        // they sum to 491, so the grid spans x 40 to 531.
        val colWidths = floatArrayOf(28f, 28f, 28f, 28f, 28f, 28f, 28f, 35f, 65f, 65f, 45f, 45f, 40f)
        val headers = arrayOf("", "", "", "", "", "", "", "", "", "", "", "", "")
        
        // Goes back to left alignment after the right-aligned header, otherwise the grid text
        // would run leftward from each cursor.
        paint.textAlign = Paint.Align.LEFT
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        paint.textSize = 9f
        
        var cursorX = 40f
        headers.forEachIndexed { index, header ->
            canvas.drawText(header, cursorX, startY, paint)
            cursorX += colWidths[index]
        }

        canvas.drawLine(40f, startY + 5f, 555f, startY + 5f, paint)

        // 4. Data Rows
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        var currentY = startY + 25f

        var totalHours = 0.0
        var totalPerDiem = 0.0
        var totalHotel = 0.0
        var totalKm = 0

        // Each row moves down 20 points, and every row is drawn on this one page.
        entries.sortedBy { it.dateEpochDay }.forEach { entry ->
            val hours = (entry.endMin - entry.startMin - entry.lunchMin) / 60.0
            totalHours += hours
            totalPerDiem += entry.perDiem
            totalHotel += entry.hotel
            totalKm += entry.km

            val date = LocalDate.ofEpochDay(entry.dateEpochDay)
            // Monday is 1 through Sunday 7, so modulo 7 puts Sunday in column 0 and Saturday in
            // column 6.
            val dayIdx = date.dayOfWeek.value % 7

            val rowData = Array(13) { "" }
            rowData[dayIdx] = formatNum(hours)
            rowData[7] = formatNum(hours) // TOTAL
            rowData[8] = entry.project
            rowData[9] = entry.location
            rowData[10] = formatNum(entry.perDiem)
            rowData[11] = formatNum(entry.hotel)
            rowData[12] = entry.km.toString()

            var rowX = 40f
            rowData.forEachIndexed { colIdx, text ->
                canvas.drawText(text, rowX, currentY, paint)
                rowX += colWidths[colIdx]
            }
            currentY += 20f
        }

        // 5. Totals Section
        canvas.drawLine(40f, currentY, 555f, currentY, paint)
        currentY += 25f

        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        // The footer labels sit at fixed x positions 40, 160, 295 and 420.
        var footerX = 40f
        canvas.drawText("TOTAL HEURES: ${formatNum(totalHours)}", footerX, currentY, paint)
        footerX += 120f
        canvas.drawText("TOTAL PER DIEM: ${formatNum(totalPerDiem)}", footerX, currentY, paint)
        footerX += 135f
        canvas.drawText("TOTAL HOTEL: ${formatNum(totalHotel)}", footerX, currentY, paint)
        footerX += 125f
        canvas.drawText("TOTAL KM: $totalKm", footerX, currentY, paint)

        currentY += 50f
        paint.typeface = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL)
        canvas.drawText("REMARQUES:", 40f, currentY, paint)
        canvas.drawLine(40f, currentY + 15f, 555f, currentY + 15f, paint)

        // PdfDocument needs the page finished before writeTo is called.
        document.finishPage(page)

        try {
            FileOutputStream(file).use { fos -> document.writeTo(fos) }
        } finally {
            // Closing in finally frees the document's resources even when writing the file throws.
            document.close()
        }

        shareFile(context, file)
    }

    /**
     * Same rounding as the CSV export: 8.0 gives 8, 7.5 gives 7.5 and 7.333 gives 7.33.
     */
    private fun formatNum(d: Double): String {
        return if (d == d.toLong().toDouble()) {
            d.toLong().toString()
        } else {
            "%.2f".format(Locale.US, d).replace(".00", "").trimEnd('0').trimEnd('.')
        }
    }

    private fun shareFile(context: Context, file: File) {
        // Uses the package-name .fileprovider authority and a read grant so the receiving app can
        // open the cached PDF.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "application/pdf"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(Intent.createChooser(intent, "Partager la feuille de temps PDF"))
    }
}
