/*
 * Declares Room access to the users table: lookup by email, listing by id, insert and update, with
 * suspending forms for coroutines and Sync forms that run on the calling thread.
 */
package com.quanerix.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

@Dao
interface UserDao {
    @Query("SELECT * FROM users WHERE email = :email LIMIT 1")
    suspend fun findByEmail(email: String): UserEntity?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(user: UserEntity): Long

    /**
     * Matches the row by primary key; a user whose id has no row changes nothing.
     */
    @Update
    suspend fun update(user: UserEntity)

    @Query("SELECT * FROM users ORDER BY id ASC")
    suspend fun listAll(): List<UserEntity>

    /**
     * Same query as findByEmail; the two inserts differ in conflict handling, REPLACE above and
     * the default ABORT below.
     */
    @Query("SELECT * FROM users WHERE email = :email LIMIT 1")
    fun getUserByEmailSync(email: String): UserEntity?

    @Insert
    fun insertSync(user: UserEntity): Long
}
