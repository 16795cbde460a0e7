/*
 * Tracks whether a week is closed by the presence of a closure row keyed by its start epoch day,
 * and lets an admin close or reopen it. closeWeek reads every time entry for that week and groups
 * the entries by user. It builds one plain-text report per known user, all addressed to the admin.
 * If an email service is given, it tries to send each report. It then inserts the closure row.
 */
package com.quanerix.data

import com.quanerix.core.minutesToHHmm
import com.quanerix.data.db.TimeEntryDao
import com.quanerix.data.db.UserDao
import com.quanerix.data.db.WeekClosureDao
import com.quanerix.data.db.WeekClosureEntity
import java.time.LocalDate

class AdminRepository(
    private val userDao: UserDao,
    private val entryDao: TimeEntryDao,
    private val weekDao: WeekClosureDao,
    private val api: KonnecApi
) {
    /**
     * A week counts as closed exactly when a closure row exists for its start epoch day.
     */
    suspend fun isWeekClosed(weekStartEpochDay: Long): Boolean {
        return weekDao.find(weekStartEpochDay) != null
    }

    /**
     * Generate weekly reports, optionally send emails, and write the WeekClosure row.
     * Returns the list of prepared emails.
     */
    suspend fun closeWeek(weekStartEpochDay: Long, adminUserId: Long, adminEmail: String, emailService: EmailService? = null): List<PreparedEmail> {
        // 1. Gather data
        val entriesAll = entryDao.listAllByWeek(weekStartEpochDay)
        // Users are keyed by id so that each group of entries can look up its owner directly.
        val users = userDao.listAll().associateBy { it.id }

        // 2. Group by user and generate text reports
        val emails = mutableListOf<PreparedEmail>()
        val byUser = entriesAll.groupBy { it.userId }

        for ((uid, ents) in byUser) {
            // Entries whose userId has no user row are skipped, so no report is built for them.
            val u = users[uid] ?: continue
            // ISO date text, for example epoch day 0 gives 1970-01-01.
            val weekDate = LocalDate.ofEpochDay(weekStartEpochDay).toString()

            // Build text body
            val sb = StringBuilder()
            sb.append("Rapport pour ${u.displayName}\n")
            sb.append("Semaine du $weekDate\n\n")
            var total = 0
            ents.forEach { e ->
                val work = e.endMin - e.startMin - e.lunchMin
                total += work
                val dLabel = LocalDate.ofEpochDay(e.dateEpochDay)
                val sStr = minutesToHHmm(e.startMin)
                val eStr = minutesToHHmm(e.endMin)
                val wStr = minutesToHHmm(work)
                sb.append("$dLabel: $sStr-$eStr -> $wStr\n")
            }
            sb.append("\nTOTAL: ${minutesToHHmm(total)}")

            // Every report goes to adminEmail, and the user appears only in the subject and body.
            emails.add(PreparedEmail(to = adminEmail, subject = "Rapport Hebdo - ${u.displayName}", body = sb.toString()))
        }

        // 3. Send emails (if service provided)
        if (emailService != null) {
            // Sends happen one at a time, and a failure on one email still lets the later emails
            // be tried.
            emails.forEach { em ->
                try {
                    emailService.send(to = em.to, subject = em.subject, body = em.body, fromEmail = adminEmail)
                } catch (e: Exception) {
                    // A failed send does not block the closure
                }
            }
        }

        // Insert closure
        weekDao.insert(
            WeekClosureEntity(
                weekStartEpochDay = weekStartEpochDay,
                closedByAdminUserId = adminUserId,
                adminEmail = adminEmail
            )
        )
        // The list holds every prepared report, whether or not it was sent.
        return emails
    }

    suspend fun reopenWeek(weekStartEpochDay: Long): Unit? {
        // Gives null when the week had no closure row, and Unit after deleting the row.
        return weekDao.find(weekStartEpochDay)?.let { weekDao.delete(it) }
    }
}
