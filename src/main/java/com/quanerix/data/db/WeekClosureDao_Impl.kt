/*
 * Implements WeekClosureDao with an insert adapter and a delete adapter built once in init. Each
 * adapter binds a WeekClosureEntity to fixed SQL and is run by performSuspending as a write inside
 * a transaction. find prepares its query on each call, reads the first matching row into an
 * entity, and closes the statement whether the read succeeds or fails.
 */
package com.quanerix.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Room data access for week_closures. At most one row per week start (unique index), so inserting
 * a second closure for the same week fails.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class WeekClosureDao_Impl(
  __db: RoomDatabase,
) : WeekClosureDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfWeekClosureEntity: EntityInsertAdapter<WeekClosureEntity>

  private val __deleteAdapterOfWeekClosureEntity: EntityDeleteOrUpdateAdapter<WeekClosureEntity>
  init {
    this.__db = __db
    // OR ABORT together with the unique weekStartEpochDay index makes the statement throw on a
    // duplicate week rather than replace the existing row.
    this.__insertAdapterOfWeekClosureEntity = object : EntityInsertAdapter<WeekClosureEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `week_closures` (`id`,`weekStartEpochDay`,`closedByAdminUserId`,`closedAtEpochMs`,`adminEmail`) VALUES (nullif(?, 0),?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: WeekClosureEntity) {
        // An id of 0 is turned into NULL by nullif, so a fresh closure gets a new rowid; a nonzero
        // id is inserted as given.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.weekStartEpochDay)
        statement.bindLong(3, entity.closedByAdminUserId)
        statement.bindLong(4, entity.closedAtEpochMs)
        statement.bindText(5, entity.adminEmail)
      }
    }
    this.__deleteAdapterOfWeekClosureEntity = object :
        EntityDeleteOrUpdateAdapter<WeekClosureEntity>() {
      // Deletes by id only, so the entity passed must carry the id read from the database; its
      // other fields are ignored.
      protected override fun createQuery(): String = "DELETE FROM `week_closures` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: WeekClosureEntity) {
        statement.bindLong(1, entity.id)
      }
    }
  }

  /**
   * Returns the rowid of the new closure.
   */
  public override suspend fun insert(closure: WeekClosureEntity): Long = performSuspending(__db,
      false, true) { _connection ->
    val _result: Long = __insertAdapterOfWeekClosureEntity.insertAndReturnId(_connection, closure)
    _result
  }

  /**
   * A closure whose id has no row deletes nothing and raises no error.
   */
  public override suspend fun delete(closure: WeekClosureEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfWeekClosureEntity.handle(_connection, closure)
  }

  /**
   * Read-only and outside a transaction; returns null when the week has no closure.
   */
  public override suspend fun find(weekStartEpochDay: Long): WeekClosureEntity? {
    val _sql: String = "SELECT * FROM week_closures WHERE weekStartEpochDay = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, weekStartEpochDay)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfWeekStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "weekStartEpochDay")
        val _columnIndexOfClosedByAdminUserId: Int = getColumnIndexOrThrow(_stmt,
            "closedByAdminUserId")
        val _columnIndexOfClosedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "closedAtEpochMs")
        val _columnIndexOfAdminEmail: Int = getColumnIndexOrThrow(_stmt, "adminEmail")
        val _result: WeekClosureEntity?
        if (_stmt.step()) {
          // Fields are passed in constructor order: id, week start, admin id, closing time, email.
          _result =
              WeekClosureEntity(_stmt.getLong(_columnIndexOfId),_stmt.getLong(_columnIndexOfWeekStartEpochDay),_stmt.getLong(_columnIndexOfClosedByAdminUserId),_stmt.getLong(_columnIndexOfClosedAtEpochMs),_stmt.getText(_columnIndexOfAdminEmail))
        } else {
          _result = null
        }
        _result
      } finally {
        // Releases the statement on both the found and the not-found path.
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
