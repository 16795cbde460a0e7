/*
 * Defines the Room row recording that a week, keyed by its starting epoch day, was closed, with
 * the admin's id and email and a closing time.
 */
package com.quanerix.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "week_closures", indices = [Index(value = ["weekStartEpochDay"], unique = true)])
data class WeekClosureEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val weekStartEpochDay: Long,
    val closedByAdminUserId: Long,
    val closedAtEpochMs: Long = System.currentTimeMillis(),
    val adminEmail: String,
)
