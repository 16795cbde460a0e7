/*
 * Maps time entry rows in the `time_entries` table to and from TimeEntryEntity objects, through a
 * RoomDatabase given at construction. Writes go through three statement adapters built once in the
 * init block: one inserts, one deletes by id, one rewrites every column by id. Each runs inside
 * performSuspending with a writable transaction. Reads prepare their own SELECT on a read-only
 * connection and bind the filter values. They then resolve column positions by name and copy each
 * row into a new entity, closing the statement in a finally block. Every query uses the same
 * column-to-field mapping, so a column added to the entity must be added in every method.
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
 * Implements TimeEntryDao; every suspending method hands its work to performSuspending with the
 * database stored below, so no method touches a connection outside that call.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class TimeEntryDao_Impl(
  __db: RoomDatabase,
) : TimeEntryDao {
  /**
   * The database every method runs through; the three adapters below never hold a connection
   * themselves and only receive one inside each performSuspending block.
   */
  private val __db: RoomDatabase

  /**
   * Builds the INSERT statement and binds an entity to it; used only by insert.
   */
  private val __insertAdapterOfTimeEntryEntity: EntityInsertAdapter<TimeEntryEntity>

  /**
   * Binds just the id of an entity to a DELETE; used only by delete.
   */
  private val __deleteAdapterOfTimeEntryEntity: EntityDeleteOrUpdateAdapter<TimeEntryEntity>

  /**
   * Binds all fields plus the id to an UPDATE; used only by update.
   */
  private val __updateAdapterOfTimeEntryEntity: EntityDeleteOrUpdateAdapter<TimeEntryEntity>
  /**
   * The stored database is set before the adapters, and all four are assigned here once; the
   * adapter objects carry no per-call state, so the same instances serve every call.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfTimeEntryEntity = object : EntityInsertAdapter<TimeEntryEntity>() {
      // nullif(?, 0) turns a bound id of 0 into NULL, so an entity with id 0 does not insert a
      // literal 0, while any nonzero id is written as given; OR ABORT makes a constraint failure
      // stop this statement and surface as an exception.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `time_entries` (`id`,`userId`,`dateEpochDay`,`weekStartEpochDay`,`startMin`,`lunchMin`,`endMin`,`project`,`location`,`perDiem`,`hotel`,`km`,`createdAtEpochMs`,`updatedAtEpochMs`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes are 1-based and follow the column list in the SQL above, so reordering
      // either one without the other silently stores values in the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: TimeEntryEntity) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.userId)
        statement.bindLong(3, entity.dateEpochDay)
        statement.bindLong(4, entity.weekStartEpochDay)
        // The Int minute fields are widened to Long for binding; a startMin of 480 is bound as
        // 480L and read back as 480 by the queries below.
        statement.bindLong(5, entity.startMin.toLong())
        statement.bindLong(6, entity.lunchMin.toLong())
        statement.bindLong(7, entity.endMin.toLong())
        // project and location are bound with bindText, which takes a non-null String, matching
        // the non-null reads in the queries.
        statement.bindText(8, entity.project)
        statement.bindText(9, entity.location)
        // perDiem and hotel are stored as REAL values, while km, also an Int, is widened like the
        // minute fields.
        statement.bindDouble(10, entity.perDiem)
        statement.bindDouble(11, entity.hotel)
        statement.bindLong(12, entity.km.toLong())
        statement.bindLong(13, entity.createdAtEpochMs)
        statement.bindLong(14, entity.updatedAtEpochMs)
      }
    }
    this.__deleteAdapterOfTimeEntryEntity = object :
        EntityDeleteOrUpdateAdapter<TimeEntryEntity>() {
      // Only the id matters for a delete; every other field of the passed entity is ignored, and
      // an id that matches no row deletes nothing without error.
      protected override fun createQuery(): String = "DELETE FROM `time_entries` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TimeEntryEntity) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfTimeEntryEntity = object :
        EntityDeleteOrUpdateAdapter<TimeEntryEntity>() {
      // Every column, id included, is overwritten from the entity, and the WHERE clause picks the
      // row by the same id, so the row keeps its key; an id with no row updates nothing.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `time_entries` SET `id` = ?,`userId` = ?,`dateEpochDay` = ?,`weekStartEpochDay` = ?,`startMin` = ?,`lunchMin` = ?,`endMin` = ?,`project` = ?,`location` = ?,`perDiem` = ?,`hotel` = ?,`km` = ?,`createdAtEpochMs` = ?,`updatedAtEpochMs` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TimeEntryEntity) {
        // Indexes 1 to 14 mirror the insert binding; index 15 below feeds the WHERE clause.
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.userId)
        statement.bindLong(3, entity.dateEpochDay)
        statement.bindLong(4, entity.weekStartEpochDay)
        statement.bindLong(5, entity.startMin.toLong())
        statement.bindLong(6, entity.lunchMin.toLong())
        statement.bindLong(7, entity.endMin.toLong())
        statement.bindText(8, entity.project)
        statement.bindText(9, entity.location)
        statement.bindDouble(10, entity.perDiem)
        statement.bindDouble(11, entity.hotel)
        statement.bindLong(12, entity.km.toLong())
        statement.bindLong(13, entity.createdAtEpochMs)
        statement.bindLong(14, entity.updatedAtEpochMs)
        // The id is bound a second time for the WHERE clause, so with id 7 both the SET and the
        // WHERE use 7.
        statement.bindLong(15, entity.id)
      }
    }
  }

  /**
   * Runs the adapter on a writable connection inside a transaction and returns the row id that
   * insertAndReturnId reports; a constraint failure throws rather than returning a value.
   */
  public override suspend fun insert(entry: TimeEntryEntity): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfTimeEntryEntity.insertAndReturnId(_connection, entry)
    _result
  }

  /**
   * handle executes the delete, and its affected-row count is dropped, so callers cannot tell
   * whether a row existed.
   */
  public override suspend fun delete(entry: TimeEntryEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __deleteAdapterOfTimeEntryEntity.handle(_connection, entry)
  }

  /**
   * As with delete, any count of changed rows is discarded, so an update of a missing id looks the
   * same to the caller as a successful one.
   */
  public override suspend fun update(entry: TimeEntryEntity): Unit = performSuspending(__db, false,
      true) { _connection ->
    __updateAdapterOfTimeEntryEntity.handle(_connection, entry)
  }

  /**
   * Returns one user's entries for a single day, earliest startMin first; no matching rows gives
   * an empty list.
   */
  public override suspend fun listByDay(userId: Long, dateEpochDay: Long): List<TimeEntryEntity> {
    // trimMargin strips the leading bars but leaves blank and indented lines, which SQLite treats
    // as whitespace.
    val _sql: String = """
        |
        |        SELECT * FROM time_entries
        |        WHERE userId = ? AND dateEpochDay = ?
        |        ORDER BY startMin ASC
        |    
        """.trimMargin()
    // The read-only, non-transactional flags let this run on a reader connection.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the statement whether the loop finishes or a getter throws, so a
      // failed read does not leak it.
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, dateEpochDay)
        // Columns are located by name rather than by the position implied by SELECT *, so a column
        // order that differs from the entity still maps correctly; a missing column throws here
        // before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDateEpochDay: Int = getColumnIndexOrThrow(_stmt, "dateEpochDay")
        val _columnIndexOfWeekStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "weekStartEpochDay")
        val _columnIndexOfStartMin: Int = getColumnIndexOrThrow(_stmt, "startMin")
        val _columnIndexOfLunchMin: Int = getColumnIndexOrThrow(_stmt, "lunchMin")
        val _columnIndexOfEndMin: Int = getColumnIndexOrThrow(_stmt, "endMin")
        val _columnIndexOfProject: Int = getColumnIndexOrThrow(_stmt, "project")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfPerDiem: Int = getColumnIndexOrThrow(_stmt, "perDiem")
        val _columnIndexOfHotel: Int = getColumnIndexOrThrow(_stmt, "hotel")
        val _columnIndexOfKm: Int = getColumnIndexOrThrow(_stmt, "km")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: MutableList<TimeEntryEntity> = mutableListOf()
        // step advances one row at a time and returns false after the last, so each pass builds
        // exactly one entity.
        while (_stmt.step()) {
          val _item: TimeEntryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpDateEpochDay: Long
          _tmpDateEpochDay = _stmt.getLong(_columnIndexOfDateEpochDay)
          val _tmpWeekStartEpochDay: Long
          _tmpWeekStartEpochDay = _stmt.getLong(_columnIndexOfWeekStartEpochDay)
          val _tmpStartMin: Int
          // Reads the minute value as Long and narrows it back to Int, undoing the widening done
          // at bind time.
          _tmpStartMin = _stmt.getLong(_columnIndexOfStartMin).toInt()
          val _tmpLunchMin: Int
          _tmpLunchMin = _stmt.getLong(_columnIndexOfLunchMin).toInt()
          val _tmpEndMin: Int
          _tmpEndMin = _stmt.getLong(_columnIndexOfEndMin).toInt()
          val _tmpProject: String
          _tmpProject = _stmt.getText(_columnIndexOfProject)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpPerDiem: Double
          _tmpPerDiem = _stmt.getDouble(_columnIndexOfPerDiem)
          val _tmpHotel: Double
          _tmpHotel = _stmt.getDouble(_columnIndexOfHotel)
          val _tmpKm: Int
          _tmpKm = _stmt.getLong(_columnIndexOfKm).toInt()
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          // The constructor is called positionally, so these arguments must stay in the same order
          // as TimeEntryEntity's parameters.
          _item =
              TimeEntryEntity(_tmpId,_tmpUserId,_tmpDateEpochDay,_tmpWeekStartEpochDay,_tmpStartMin,_tmpLunchMin,_tmpEndMin,_tmpProject,_tmpLocation,_tmpPerDiem,_tmpHotel,_tmpKm,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns one user's entries for a week, sorted by day and then start minute; rows (day 100,
   * 600), (99, 900), (100, 420) come back as (99, 900), (100, 420), (100, 600).
   */
  public override suspend fun listByWeek(userId: Long, weekStartEpochDay: Long): List<TimeEntryEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM time_entries
        |        WHERE userId = ? AND weekStartEpochDay = ?
        |        ORDER BY dateEpochDay ASC, startMin ASC
        |    
        """.trimMargin()
    // Same read path as listByDay; only the bound second value and the ORDER BY differ.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, userId)
        _argIndex = 2
        _stmt.bindLong(_argIndex, weekStartEpochDay)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDateEpochDay: Int = getColumnIndexOrThrow(_stmt, "dateEpochDay")
        val _columnIndexOfWeekStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "weekStartEpochDay")
        val _columnIndexOfStartMin: Int = getColumnIndexOrThrow(_stmt, "startMin")
        val _columnIndexOfLunchMin: Int = getColumnIndexOrThrow(_stmt, "lunchMin")
        val _columnIndexOfEndMin: Int = getColumnIndexOrThrow(_stmt, "endMin")
        val _columnIndexOfProject: Int = getColumnIndexOrThrow(_stmt, "project")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfPerDiem: Int = getColumnIndexOrThrow(_stmt, "perDiem")
        val _columnIndexOfHotel: Int = getColumnIndexOrThrow(_stmt, "hotel")
        val _columnIndexOfKm: Int = getColumnIndexOrThrow(_stmt, "km")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: MutableList<TimeEntryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TimeEntryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpDateEpochDay: Long
          _tmpDateEpochDay = _stmt.getLong(_columnIndexOfDateEpochDay)
          val _tmpWeekStartEpochDay: Long
          _tmpWeekStartEpochDay = _stmt.getLong(_columnIndexOfWeekStartEpochDay)
          val _tmpStartMin: Int
          _tmpStartMin = _stmt.getLong(_columnIndexOfStartMin).toInt()
          val _tmpLunchMin: Int
          _tmpLunchMin = _stmt.getLong(_columnIndexOfLunchMin).toInt()
          val _tmpEndMin: Int
          _tmpEndMin = _stmt.getLong(_columnIndexOfEndMin).toInt()
          val _tmpProject: String
          _tmpProject = _stmt.getText(_columnIndexOfProject)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpPerDiem: Double
          _tmpPerDiem = _stmt.getDouble(_columnIndexOfPerDiem)
          val _tmpHotel: Double
          _tmpHotel = _stmt.getDouble(_columnIndexOfHotel)
          val _tmpKm: Int
          _tmpKm = _stmt.getLong(_columnIndexOfKm).toInt()
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _item =
              TimeEntryEntity(_tmpId,_tmpUserId,_tmpDateEpochDay,_tmpWeekStartEpochDay,_tmpStartMin,_tmpLunchMin,_tmpEndMin,_tmpProject,_tmpLocation,_tmpPerDiem,_tmpHotel,_tmpKm,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Unlike listByWeek, this has no user filter, so it returns every user's entries for the week,
   * grouped by userId ascending and then sorted like listByWeek within each user.
   */
  public override suspend fun listAllByWeek(weekStartEpochDay: Long): List<TimeEntryEntity> {
    val _sql: String = """
        |
        |        SELECT * FROM time_entries
        |        WHERE weekStartEpochDay = ?
        |        ORDER BY userId ASC, dateEpochDay ASC, startMin ASC
        |    
        """.trimMargin()
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Only one placeholder exists here, so only index 1 is bound.
        _stmt.bindLong(_argIndex, weekStartEpochDay)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDateEpochDay: Int = getColumnIndexOrThrow(_stmt, "dateEpochDay")
        val _columnIndexOfWeekStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "weekStartEpochDay")
        val _columnIndexOfStartMin: Int = getColumnIndexOrThrow(_stmt, "startMin")
        val _columnIndexOfLunchMin: Int = getColumnIndexOrThrow(_stmt, "lunchMin")
        val _columnIndexOfEndMin: Int = getColumnIndexOrThrow(_stmt, "endMin")
        val _columnIndexOfProject: Int = getColumnIndexOrThrow(_stmt, "project")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfPerDiem: Int = getColumnIndexOrThrow(_stmt, "perDiem")
        val _columnIndexOfHotel: Int = getColumnIndexOrThrow(_stmt, "hotel")
        val _columnIndexOfKm: Int = getColumnIndexOrThrow(_stmt, "km")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: MutableList<TimeEntryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TimeEntryEntity
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpDateEpochDay: Long
          _tmpDateEpochDay = _stmt.getLong(_columnIndexOfDateEpochDay)
          val _tmpWeekStartEpochDay: Long
          _tmpWeekStartEpochDay = _stmt.getLong(_columnIndexOfWeekStartEpochDay)
          val _tmpStartMin: Int
          _tmpStartMin = _stmt.getLong(_columnIndexOfStartMin).toInt()
          val _tmpLunchMin: Int
          _tmpLunchMin = _stmt.getLong(_columnIndexOfLunchMin).toInt()
          val _tmpEndMin: Int
          _tmpEndMin = _stmt.getLong(_columnIndexOfEndMin).toInt()
          val _tmpProject: String
          _tmpProject = _stmt.getText(_columnIndexOfProject)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpPerDiem: Double
          _tmpPerDiem = _stmt.getDouble(_columnIndexOfPerDiem)
          val _tmpHotel: Double
          _tmpHotel = _stmt.getDouble(_columnIndexOfHotel)
          val _tmpKm: Int
          _tmpKm = _stmt.getLong(_columnIndexOfKm).toInt()
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _item =
              TimeEntryEntity(_tmpId,_tmpUserId,_tmpDateEpochDay,_tmpWeekStartEpochDay,_tmpStartMin,_tmpLunchMin,_tmpEndMin,_tmpProject,_tmpLocation,_tmpPerDiem,_tmpHotel,_tmpKm,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Looks up a single entry by id and returns null when no row has that id.
   */
  public override suspend fun findById(id: Long): TimeEntryEntity? {
    // LIMIT 1 caps the result at one row, so at most one step below can return true.
    val _sql: String = "SELECT * FROM time_entries WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfDateEpochDay: Int = getColumnIndexOrThrow(_stmt, "dateEpochDay")
        val _columnIndexOfWeekStartEpochDay: Int = getColumnIndexOrThrow(_stmt, "weekStartEpochDay")
        val _columnIndexOfStartMin: Int = getColumnIndexOrThrow(_stmt, "startMin")
        val _columnIndexOfLunchMin: Int = getColumnIndexOrThrow(_stmt, "lunchMin")
        val _columnIndexOfEndMin: Int = getColumnIndexOrThrow(_stmt, "endMin")
        val _columnIndexOfProject: Int = getColumnIndexOrThrow(_stmt, "project")
        val _columnIndexOfLocation: Int = getColumnIndexOrThrow(_stmt, "location")
        val _columnIndexOfPerDiem: Int = getColumnIndexOrThrow(_stmt, "perDiem")
        val _columnIndexOfHotel: Int = getColumnIndexOrThrow(_stmt, "hotel")
        val _columnIndexOfKm: Int = getColumnIndexOrThrow(_stmt, "km")
        val _columnIndexOfCreatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "createdAtEpochMs")
        val _columnIndexOfUpdatedAtEpochMs: Int = getColumnIndexOrThrow(_stmt, "updatedAtEpochMs")
        val _result: TimeEntryEntity?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpUserId: Long
          _tmpUserId = _stmt.getLong(_columnIndexOfUserId)
          val _tmpDateEpochDay: Long
          _tmpDateEpochDay = _stmt.getLong(_columnIndexOfDateEpochDay)
          val _tmpWeekStartEpochDay: Long
          _tmpWeekStartEpochDay = _stmt.getLong(_columnIndexOfWeekStartEpochDay)
          val _tmpStartMin: Int
          _tmpStartMin = _stmt.getLong(_columnIndexOfStartMin).toInt()
          val _tmpLunchMin: Int
          _tmpLunchMin = _stmt.getLong(_columnIndexOfLunchMin).toInt()
          val _tmpEndMin: Int
          _tmpEndMin = _stmt.getLong(_columnIndexOfEndMin).toInt()
          val _tmpProject: String
          _tmpProject = _stmt.getText(_columnIndexOfProject)
          val _tmpLocation: String
          _tmpLocation = _stmt.getText(_columnIndexOfLocation)
          val _tmpPerDiem: Double
          _tmpPerDiem = _stmt.getDouble(_columnIndexOfPerDiem)
          val _tmpHotel: Double
          _tmpHotel = _stmt.getDouble(_columnIndexOfHotel)
          val _tmpKm: Int
          _tmpKm = _stmt.getLong(_columnIndexOfKm).toInt()
          val _tmpCreatedAtEpochMs: Long
          _tmpCreatedAtEpochMs = _stmt.getLong(_columnIndexOfCreatedAtEpochMs)
          val _tmpUpdatedAtEpochMs: Long
          _tmpUpdatedAtEpochMs = _stmt.getLong(_columnIndexOfUpdatedAtEpochMs)
          _result =
              TimeEntryEntity(_tmpId,_tmpUserId,_tmpDateEpochDay,_tmpWeekStartEpochDay,_tmpStartMin,_tmpLunchMin,_tmpEndMin,_tmpProject,_tmpLocation,_tmpPerDiem,_tmpHotel,_tmpKm,_tmpCreatedAtEpochMs,_tmpUpdatedAtEpochMs)
        } else {
          // No row for the id yields null rather than an exception.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Every column maps straight to a Long, Int, Double or String, so no type converters are needed
   * and the list is empty.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
