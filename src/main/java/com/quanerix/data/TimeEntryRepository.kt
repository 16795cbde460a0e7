/*
 * Stores time entries locally through the entry DAO and checks week closures through the closure
 * DAO. Only newly added entries are also pushed to the remote API, and only when a usable token is
 * given.
 */
package com.quanerix.data

import com.quanerix.data.db.TimeEntryDao
import com.quanerix.data.db.TimeEntryEntity
import com.quanerix.data.db.WeekClosureDao

class TimeEntryRepository(
    private val entryDao: TimeEntryDao,
    private val weekDao: WeekClosureDao,
    private val api: KonnecApi,
) {
    suspend fun listDay(userId: Long, dateEpochDay: Long) =
        entryDao.listByDay(userId, dateEpochDay)

    suspend fun listWeek(userId: Long, weekStartEpochDay: Long) =
        entryDao.listByWeek(userId, weekStartEpochDay)

    /**
     * A week counts as closed when any closure row exists for its start day; the user is not part
     * of this lookup.
     */
    suspend fun isWeekClosed(weekStartEpochDay: Long): Boolean =
        weekDao.find(weekStartEpochDay) != null

    suspend fun addEntry(entry: TimeEntryEntity, token: String? = null) {
        entryDao.insert(entry)
        // A null, blank or "offline" token skips the remote save, and a failed call is swallowed,
        // so the entry may exist only locally.
        if (!token.isNullOrBlank() && token != "offline") {
            try {
                api.saveEntry("Bearer $token", entry)
            } catch (_: Exception) {
                // keep the local copy
            }
        }
    }

    suspend fun updateEntry(entry: TimeEntryEntity) {
        // Stamps the current time before writing; edits are never sent to the API.
        entryDao.update(entry.copy(updatedAtEpochMs = System.currentTimeMillis()))
    }

    suspend fun deleteEntry(entry: TimeEntryEntity) {
        entryDao.delete(entry)
    }

    suspend fun findEntry(id: Long) = entryDao.findById(id)
}
