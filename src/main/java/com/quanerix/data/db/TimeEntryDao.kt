/*
 * Declares Room access to time_entries: single-row insert, update and delete, a lookup by id, and
 * three list queries scoped to a user and day, a user and week, or a week across all users. Insert
 * returns the new row id.
 */
package com.quanerix.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface TimeEntryDao {
    @Insert
    suspend fun insert(entry: TimeEntryEntity): Long

    @Update
    suspend fun update(entry: TimeEntryEntity)

    @Delete
    suspend fun delete(entry: TimeEntryEntity)

    @Query("SELECT * FROM time_entries WHERE id = :id")
    suspend fun findById(id: Long): TimeEntryEntity?

    @Query("""
        SELECT * FROM time_entries
        WHERE userId = :userId AND dateEpochDay = :dateEpochDay
        ORDER BY startMin ASC, id ASC
    """)
    /**
     * Entries are ordered by start minute, and id breaks ties. Two entries both at startMin 480
     * come back with the lower id first.
     */
    suspend fun listByDay(userId: Long, dateEpochDay: Long): List<TimeEntryEntity>

    @Query("""
        SELECT * FROM time_entries
        WHERE userId = :userId AND weekStartEpochDay = :weekStartEpochDay
        ORDER BY dateEpochDay ASC, startMin ASC, id ASC
    """)
    suspend fun listByWeek(userId: Long, weekStartEpochDay: Long): List<TimeEntryEntity>

    @Query("""
        SELECT * FROM time_entries
        WHERE weekStartEpochDay = :weekStartEpochDay
        ORDER BY userId ASC, dateEpochDay ASC, startMin ASC, id ASC
    """)
    /**
     * Rows are grouped by userId first, so all of user 3's rows precede user 5's, each in day and
     * then start order.
     */
    suspend fun listAllByWeek(weekStartEpochDay: Long): List<TimeEntryEntity>
}
