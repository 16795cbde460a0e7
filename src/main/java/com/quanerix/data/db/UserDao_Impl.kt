/*
 * Implements UserDao over a RoomDatabase with three statement adapters built once in init, and
 * runs every call through performSuspending or performBlocking, whose flags mark the call as
 * read-only or as a write inside a transaction. Writes go through an adapter, which binds an
 * entity's fields to a fixed SQL statement. Reads prepare their SQL on each call, resolve column
 * positions by name, step the rows into UserEntity objects and close the statement in finally.
 */
package com.quanerix.data.db

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import kotlin.reflect.KClass

/**
 * Room data access for users. The suspending methods and the *Sync ones share the statements; the
 * *Sync ones block the calling thread.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class UserDao_Impl(
  __db: RoomDatabase,
) : UserDao {
  private val __db: RoomDatabase

  /**
   * Used by the suspending insert; replaces on conflict.
   */
  private val __insertAdapterOfUserEntity: EntityInsertAdapter<UserEntity>

  /**
   * Used by insertSync; aborts on conflict, so a second user with an email already present makes
   * the insert throw because of the unique email index.
   */
  private val __insertAdapterOfUserEntity_1: EntityInsertAdapter<UserEntity>

  /**
   * Used by update; matches on id.
   */
  private val __updateAdapterOfUserEntity: EntityDeleteOrUpdateAdapter<UserEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfUserEntity = object : EntityInsertAdapter<UserEntity>() {
      // OR REPLACE: a row with the same id or email is replaced by the one given.
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `users` (`id`,`email`,`passwordHash`,`displayName`,`isAdmin`,`createdAtEpochMs`) VALUES (nullif(?, 0),?,?,?,?,?)"

      // Binds in column order. An id of 0 becomes NULL through nullif, so SQLite assigns a new
      // rowid; an id of 5 is inserted as 5 and, under REPLACE, replaces any row 5.
      protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.email)
        statement.bindText(3, entity.passwordHash)
        statement.bindText(4, entity.displayName)
        // SQLite has no boolean type, so isAdmin is stored as 1 or 0 and read back with != 0.
        val _tmp: Int = if (entity.isAdmin) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.createdAtEpochMs)
      }
    }
    // Same binding as the first adapter but with OR ABORT: a clash on id or email throws instead
    // of deleting the old row.
    this.__insertAdapterOfUserEntity_1 = object : EntityInsertAdapter<UserEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `users` (`id`,`email`,`passwordHash`,`displayName`,`isAdmin`,`createdAtEpochMs`) VALUES (nullif(?, 0),?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.email)
        statement.bindText(3, entity.passwordHash)
        statement.bindText(4, entity.displayName)
        val _tmp: Int = if (entity.isAdmin) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.createdAtEpochMs)
      }
    }
    this.__updateAdapterOfUserEntity = object : EntityDeleteOrUpdateAdapter<UserEntity>() {
      // SET also writes id, but it takes the same entity.id as the WHERE clause, so a row's id
      // cannot be changed through this adapter.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `users` SET `id` = ?,`email` = ?,`passwordHash` = ?,`displayName` = ?,`isAdmin` = ?,`createdAtEpochMs` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: UserEntity) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.email)
        statement.bindText(3, entity.passwordHash)
        statement.bindText(4, entity.displayName)
        val _tmp: Int = if (entity.isAdmin) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        statement.bindLong(6, entity.createdAtEpochMs)
        // Index 7 is the WHERE key, so the row updated is the one whose id equals entity.id; if
        // none matches, nothing changes.
        statement.bindLong(7, entity.id)
      }
    }
  }

  /**
   * isReadOnly false and inTransaction true: the insert runs as a write in its own transaction and
   * returns the rowid of the inserted row.
   */
  public override suspend fun insert(user: UserEntity): Long = performSuspending(__db, false, true)
      { _connection ->
    val _result: Long = __insertAdapterOfUserEntity.insertAndReturnId(_connection, user)
    _result
  }

  /**
   * Blocks the caller until the insert finishes; LoginScreen's seeding calls it from
   * Dispatchers.IO.
   */
  public override fun insertSync(user: UserEntity): Long = performBlocking(__db, false, true) {
      _connection ->
    val _result: Long = __insertAdapterOfUserEntity_1.insertAndReturnId(_connection, user)
    _result
  }

  /**
   * The count of changed rows that handle returns is not passed on, so callers cannot tell whether
   * a row matched.
   */
  public override suspend fun update(user: UserEntity): Unit = performSuspending(__db, false, true)
      { _connection ->
    __updateAdapterOfUserEntity.handle(_connection, user)
  }

  /**
   * Read-only and outside a transaction; the statement is prepared on each call.
   */
  public override suspend fun findByEmail(email: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE email = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The email is bound exactly as given; with SQLite's default text comparison, "A@x" and
        // "a@x" do not match each other.
        _stmt.bindText(_argIndex, email)
        // Columns are looked up by name rather than by position, and getColumnIndexOrThrow throws
        // if a column is missing from the result.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfIsAdmin: Int = getColumnIndexOrThrow(_stmt, "isAdmin")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: UserEntity?
        if (_stmt.step()) {
          // Only the first row is read; LIMIT 1 and the unique email index mean at most one row
          // exists.
          _result =
              UserEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfEmail),_stmt.getText(_columnIndexOfPasswordHash),_stmt.getText(_columnIndexOfDisplayName),_stmt.getLong(_columnIndexOfIsAdmin).toInt() != 0,_stmt.getLong(_columnIndexOfCreatedAtEpochMs))
        } else {
          // An email with no row gives null, not an exception.
          _result = null
        }
        _result
      } finally {
        // Runs on success and on error, so the prepared statement is released in both cases.
        _stmt.close()
      }
    }
  }

  /**
   * Same steps as findByEmail, but it holds the calling thread until the result is ready.
   */
  public override fun getUserByEmailSync(email: String): UserEntity? {
    val _sql: String = "SELECT * FROM users WHERE email = ? LIMIT 1"
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, email)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfIsAdmin: Int = getColumnIndexOrThrow(_stmt, "isAdmin")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: UserEntity?
        if (_stmt.step()) {
          _result =
              UserEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfEmail),_stmt.getText(_columnIndexOfPasswordHash),_stmt.getText(_columnIndexOfDisplayName),_stmt.getLong(_columnIndexOfIsAdmin).toInt() != 0,_stmt.getLong(_columnIndexOfCreatedAtEpochMs))
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun listAll(): List<UserEntity> {
    val _sql: String = "SELECT * FROM users ORDER BY id ASC"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfEmail: Int = getColumnIndexOrThrow(_stmt, "email")
        val _columnIndexOfPasswordHash: Int = getColumnIndexOrThrow(_stmt, "passwordHash")
        val _columnIndexOfDisplayName: Int = getColumnIndexOrThrow(_stmt, "displayName")
        val _columnIndexOfIsAdmin: Int = getColumnIndexOrThrow(_stmt, "isAdmin")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _result: MutableList<UserEntity> = mutableListOf()
        // Steps until no rows remain, in ascending id order; an empty table gives an empty list.
        while (_stmt.step()) {
          val _item: UserEntity =
              UserEntity(_stmt.getLong(_columnIndexOfId),_stmt.getText(_columnIndexOfEmail),_stmt.getText(_columnIndexOfPasswordHash),_stmt.getText(_columnIndexOfDisplayName),_stmt.getLong(_columnIndexOfIsAdmin).toInt() != 0,_stmt.getLong(_columnIndexOfCreatedAtEpochMs))
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    /**
     * No type converters are listed because every column maps to a Long or a String, with isAdmin
     * converted by hand.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
