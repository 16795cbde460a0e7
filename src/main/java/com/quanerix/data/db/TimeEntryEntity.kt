/*
 * Defines the Room row for one user's time entry, with start, lunch and end values as Ints and the
 * entry's day and its week start stored as epoch-day Longs.
 */
package com.quanerix.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Both indices lead with userId, so lookups of one user's rows by day or by week start can use an
 * index; neither is unique, so a user may have several rows for the same day.
 */
@Entity(
    tableName = "time_entries",
    indices = [Index(value = ["userId", "dateEpochDay"]), Index(value = ["userId", "weekStartEpochDay"])],
)
data class TimeEntryEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val userId: Long,
    val dateEpochDay: Long,
    val weekStartEpochDay: Long,
    val startMin: Int,
    val lunchMin: Int,
    val endMin: Int,
    val project: String,
    val location: String,
    val perDiem: Double,
    val hotel: Double,
    val km: Int,
    val createdAtEpochMs: Long = System.currentTimeMillis(),
    val updatedAtEpochMs: Long = System.currentTimeMillis(),
)
