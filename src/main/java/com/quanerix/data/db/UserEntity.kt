/*
 * Defines the Room row for a user account; the unique email index makes email a second key, so no
 * two rows share one.
 */
package com.quanerix.data.db

import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = "users", indices = [Index(value = ["email"], unique = true)])
data class UserEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val email: String,
    val passwordHash: String,
    val displayName: String,
    val isAdmin: Boolean,
    val createdAtEpochMs: Long = System.currentTimeMillis(),
)
