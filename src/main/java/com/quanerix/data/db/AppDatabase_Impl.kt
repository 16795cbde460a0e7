/*
 * Implements the Room database behind AppDatabase for three tables: users, time_entries and
 * week_closures. Room asks createOpenDelegate for a delegate that creates the tables and indexes,
 * checks an existing schema against the expected columns, keys and indexes, and starts the
 * invalidation tracker each time a connection opens. The same three table names appear in table
 * creation, validation, invalidation tracking and clearing, so adding or renaming a table means
 * changing all of those places together. Each DAO getter returns one lazily built instance that is
 * bound to this database.
 */
package com.quanerix.data.db

import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "ClassName", "REDUNDANT_PROJECTION",
    "RemoveRedundantQualifierName", "UNUSED_ANONYMOUS_PARAMETER")
public class AppDatabase_Impl : AppDatabase() {
  /**
   * Built on the first userDao call and reused after that. Kotlin's default lazy mode takes a
   * lock, so concurrent first calls still create only one UserDao_Impl. The two DAO fields below
   * work the same way.
   */
  private val userDaoLazy: Lazy<UserDao> = lazy {
    UserDao_Impl(this)
  }

  private val timeEntryDaoLazy: Lazy<TimeEntryDao> = lazy {
    TimeEntryDao_Impl(this)
  }

  private val weekClosureDaoLazy: Lazy<WeekClosureDao> = lazy {
    WeekClosureDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    // Schema version 2 and the two hashes identify the expected schema. The first hash is also the
    // value that createAllTables writes into room_master_table, so those two copies must be
    // changed together.
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "262b1a74fb31bebaa4ce8c5c39deb773", "d33af707e1ce829c3f56300b6f37e4d1") {
      // Every CREATE uses IF NOT EXISTS and the master row is written with INSERT OR REPLACE, so
      // running this against tables that already exist leaves them in place instead of failing.
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `users` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `email` TEXT NOT NULL, `passwordHash` TEXT NOT NULL, `displayName` TEXT NOT NULL, `isAdmin` INTEGER NOT NULL, `createdAtEpochMs` INTEGER NOT NULL)")
        // A second row with the same email fails with a constraint error, so one email belongs to
        // at most one user.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_users_email` ON `users` (`email`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `time_entries` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, `dateEpochDay` INTEGER NOT NULL, `weekStartEpochDay` INTEGER NOT NULL, `startMin` INTEGER NOT NULL, `lunchMin` INTEGER NOT NULL, `endMin` INTEGER NOT NULL, `project` TEXT NOT NULL, `location` TEXT NOT NULL, `perDiem` REAL NOT NULL, `hotel` REAL NOT NULL, `km` INTEGER NOT NULL, `createdAtEpochMs` INTEGER NOT NULL, `updatedAtEpochMs` INTEGER NOT NULL)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_time_entries_userId_dateEpochDay` ON `time_entries` (`userId`, `dateEpochDay`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_time_entries_userId_weekStartEpochDay` ON `time_entries` (`userId`, `weekStartEpochDay`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `week_closures` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `weekStartEpochDay` INTEGER NOT NULL, `closedByAdminUserId` INTEGER NOT NULL, `closedAtEpochMs` INTEGER NOT NULL, `adminEmail` TEXT NOT NULL)")
        // The index is unique on weekStartEpochDay alone, so there is at most one closure row per
        // week across the whole table, not one per user.
        connection.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_week_closures_weekStartEpochDay` ON `week_closures` (`weekStartEpochDay`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '262b1a74fb31bebaa4ce8c5c39deb773')")
      }

      // Drops only the three entity tables and leaves room_master_table in place.
      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `users`")
        connection.execSQL("DROP TABLE IF EXISTS `time_entries`")
        connection.execSQL("DROP TABLE IF EXISTS `week_closures`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        // Runs on every open so that writes through the connection reach observers of the tracker
        // built in createInvalidationTracker.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        // Removes any FTS sync triggers before migrations run. No FTS tables are declared here,
        // which matches the empty shadow-table map in createInvalidationTracker.
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        // Builds the expected description of each table and compares it with what read finds in
        // the live database, in the order users, time_entries, week_closures. The first mismatch
        // returns a failed result, and the later tables are not checked.
        val _columnsUsers: MutableMap<String, TableInfo.Column> = mutableMapOf()
        // The Column arguments are name, SQL type, not-null flag, primary-key position, default
        // and origin. id is key position 1, and every other column has 0, meaning it is outside
        // the key.
        _columnsUsers.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("email", TableInfo.Column("email", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("passwordHash", TableInfo.Column("passwordHash", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("displayName", TableInfo.Column("displayName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("isAdmin", TableInfo.Column("isAdmin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsers.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUsers: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUsers: MutableSet<TableInfo.Index> = mutableSetOf()
        // The Index arguments are name, unique flag, columns and sort orders. They must agree with
        // the CREATE UNIQUE INDEX in createAllTables, because an index that is missing or
        // non-unique makes the descriptions compare unequal.
        _indicesUsers.add(TableInfo.Index("index_users_email", true, listOf("email"), listOf("ASC")))
        val _infoUsers: TableInfo = TableInfo("users", _columnsUsers, _foreignKeysUsers, _indicesUsers)
        val _existingUsers: TableInfo = read(connection, "users")
        // For example, if an existing users table lacks displayName, the read map has no such key
        // and equals is false. The result then carries both descriptions under the users heading.
        if (!_infoUsers.equals(_existingUsers)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |users(com.quanerix.data.db.UserEntity).
              | Expected:
              |""".trimMargin() + _infoUsers + """
              |
              | Found:
              |""".trimMargin() + _existingUsers)
        }
        val _columnsTimeEntries: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTimeEntries.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("userId", TableInfo.Column("userId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("dateEpochDay", TableInfo.Column("dateEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("weekStartEpochDay", TableInfo.Column("weekStartEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("startMin", TableInfo.Column("startMin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("lunchMin", TableInfo.Column("lunchMin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("endMin", TableInfo.Column("endMin", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("project", TableInfo.Column("project", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("location", TableInfo.Column("location", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("perDiem", TableInfo.Column("perDiem", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("hotel", TableInfo.Column("hotel", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("km", TableInfo.Column("km", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("createdAtEpochMs", TableInfo.Column("createdAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTimeEntries.put("updatedAtEpochMs", TableInfo.Column("updatedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTimeEntries: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesTimeEntries: MutableSet<TableInfo.Index> = mutableSetOf()
        // Both composite indexes are non-unique, so many entries may share a user and a day. Their
        // column order, userId first, must match createAllTables.
        _indicesTimeEntries.add(TableInfo.Index("index_time_entries_userId_dateEpochDay", false,
            listOf("userId", "dateEpochDay"), listOf("ASC", "ASC")))
        _indicesTimeEntries.add(TableInfo.Index("index_time_entries_userId_weekStartEpochDay",
            false, listOf("userId", "weekStartEpochDay"), listOf("ASC", "ASC")))
        val _infoTimeEntries: TableInfo = TableInfo("time_entries", _columnsTimeEntries,
            _foreignKeysTimeEntries, _indicesTimeEntries)
        val _existingTimeEntries: TableInfo = read(connection, "time_entries")
        if (!_infoTimeEntries.equals(_existingTimeEntries)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |time_entries(com.quanerix.data.db.TimeEntryEntity).
              | Expected:
              |""".trimMargin() + _infoTimeEntries + """
              |
              | Found:
              |""".trimMargin() + _existingTimeEntries)
        }
        val _columnsWeekClosures: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsWeekClosures.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWeekClosures.put("weekStartEpochDay", TableInfo.Column("weekStartEpochDay", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWeekClosures.put("closedByAdminUserId", TableInfo.Column("closedByAdminUserId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWeekClosures.put("closedAtEpochMs", TableInfo.Column("closedAtEpochMs", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsWeekClosures.put("adminEmail", TableInfo.Column("adminEmail", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        // Every foreign-key set is empty, which matches DDL that has no REFERENCES clauses.
        // clearAllTables depends on the same fact.
        val _foreignKeysWeekClosures: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesWeekClosures: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesWeekClosures.add(TableInfo.Index("index_week_closures_weekStartEpochDay", true,
            listOf("weekStartEpochDay"), listOf("ASC")))
        val _infoWeekClosures: TableInfo = TableInfo("week_closures", _columnsWeekClosures,
            _foreignKeysWeekClosures, _indicesWeekClosures)
        val _existingWeekClosures: TableInfo = read(connection, "week_closures")
        if (!_infoWeekClosures.equals(_existingWeekClosures)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |week_closures(com.quanerix.data.db.WeekClosureEntity).
              | Expected:
              |""".trimMargin() + _infoWeekClosures + """
              |
              | Found:
              |""".trimMargin() + _existingWeekClosures)
        }
        // Reached only when all three tables matched, so success carries no message.
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Tracks the three entity tables, with no FTS shadow tables and no views.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "users", "time_entries",
        "week_closures")
  }

  public override fun clearAllTables() {
    // The false argument states that no table has foreign keys, so no foreign-key deferral is
    // requested while rows are deleted.
    super.performClear(false, "users", "time_entries", "week_closures")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<out Any>, List<KClass<out
      Any>>> {
    val _typeConvertersMap: MutableMap<KClass<out Any>, List<KClass<out Any>>> = mutableMapOf()
    // Each DAO reports the type converter classes its queries need, and Room checks them against
    // the converters supplied when the database is built.
    _typeConvertersMap.put(UserDao::class, UserDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TimeEntryDao::class, TimeEntryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(WeekClosureDao::class, WeekClosureDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    // No auto-migration specs are declared, and createAutoMigrations likewise returns an empty
    // list.
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>,
      AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun userDao(): UserDao {
    // Returns the same UserDao_Impl on every call; it is built on the first one.
    return userDaoLazy.value
  }

  public override fun timeEntryDao(): TimeEntryDao {
    return timeEntryDaoLazy.value
  }

  public override fun weekClosureDao(): WeekClosureDao {
    return weekClosureDaoLazy.value
  }
}
