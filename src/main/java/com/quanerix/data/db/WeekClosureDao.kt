/*
 * Declares Room access to week closures: find one by its week start, insert a new closure, and
 * delete a given closure.
 */
package com.quanerix.data.db

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface WeekClosureDao {
    @Query("SELECT * FROM week_closures WHERE weekStartEpochDay = :weekStartEpochDay LIMIT 1")
    suspend fun find(weekStartEpochDay: Long): WeekClosureEntity?

    @Insert
    suspend fun insert(closure: WeekClosureEntity): Long

    @Delete
    suspend fun delete(closure: WeekClosureEntity)
}
