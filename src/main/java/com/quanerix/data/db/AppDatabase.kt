/*
 * Declares the Room database holding users, time entries and week closures, and hands out one
 * shared instance that is built lazily under a lock. Each time the database is opened, a callback
 * starts a one-off background task that inserts an admin user when no user with that email exists.
 * The task fetches the database through the same get method, so it works with the shared instance
 * rather than the raw connection passed to the callback.
 */
package com.quanerix.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.quanerix.core.sha256
import java.util.concurrent.Executors

@Database(
    entities = [UserEntity::class, TimeEntryEntity::class, WeekClosureEntity::class],
    version = 2,
    exportSchema = false,
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun userDao(): UserDao
    abstract fun timeEntryDao(): TimeEntryDao
    abstract fun weekClosureDao(): WeekClosureDao

    companion object {
        /**
         * Volatile makes the instance written by the building thread visible to callers that read
         * it without taking the lock.
         */
        @Volatile private var INSTANCE: AppDatabase? = null

        fun get(context: Context): AppDatabase =
            INSTANCE ?: synchronized(this) {
                // The second null check inside the lock stops two threads that both saw null from
                // each building a database. A version change drops and recreates the tables
                // instead of migrating them, so stored entries and users are lost.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "konnec_paye.db",
                )
                    .fallbackToDestructiveMigration()
                    .addCallback(object : RoomDatabase.Callback() {
                        override fun onOpen(db: SupportSQLiteDatabase) {
                            super.onOpen(db)
                            // seed the admin account if it does not exist yet
                            val seeder = Executors.newSingleThreadExecutor()
                            // The seed runs on its own single thread rather than inside onOpen,
                            // using the synchronous DAO calls.
                            seeder.execute {
                                val adminEmail = "admin@mail.example"
                                // The password comes from a system property with a fixed fallback,
                                // and only its SHA-256 hash is stored.
                                val adminPassHash = System.getProperty("quanerix.admin.password", "CHANGE_ME_ADMIN_PASSWORD").sha256()
                                val database = AppDatabase.get(context)
                                
                                if (database.userDao().getUserByEmailSync(adminEmail) == null) {
                                    database.userDao().insertSync(
                                        UserEntity(
                                            email = adminEmail,
                                            passwordHash = adminPassHash,
                                            displayName = "Admin User",
                                            isAdmin = true
                                        )
                                    )
                                }
                            }
                            // Shutdown lets the already queued seed task finish and then releases
                            // the thread; it does not wait for the task.
                            seeder.shutdown()
                        }
                    })
                    .build().also { INSTANCE = it }
            }
    }
}
