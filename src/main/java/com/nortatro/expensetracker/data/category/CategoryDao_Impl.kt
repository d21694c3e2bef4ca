/*
 * Maps CategoryEntity objects to rows of the category table and back. Three adapters built once in
 * init hold the insert, delete and update SQL with their binding order, while the other methods
 * prepare and close their own statement on each call. Every method reaches the database through
 * the shared RoomDatabase, so writes made here cause the Flow-returning reads to run their query
 * again. The binding and reading code must agree on the conversions: UUIDs as blobs, isIn as 1 or
 * 0, createdAt through InstantConverter, and a missing icon as NULL.
 */
package com.nortatro.expensetracker.data.category

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.convertByteToUUID
import androidx.room.util.convertUUIDToByte
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.nortatro.expensetracker.data.InstantConverter

import java.time.Instant
import java.util.UUID

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Works on the category table: id, name, color, userId, isIn, icon, createdAt. Writes run in a
 * transaction on a writable connection; reads return Flows that re-run when category changes.
 */
@Suppress("ktlint")
public class CategoryDao_Impl(
  __db: RoomDatabase,
) : CategoryDao {
  /**
   * Source of every connection and of the table-change tracking behind the Flows; it is set once
   * in init.
   */
  private val __db: RoomDatabase

  /**
   * Shared by both insert overloads; the same SQL and binding are used for a single row and for a
   * list.
   */
  private val __insertAdapterOfCategoryEntity: EntityInsertAdapter<CategoryEntity>

  /**
   * Used by delete. It matches on id alone, so none of the entity's other fields affect which row
   * goes.
   */
  private val __deleteAdapterOfCategoryEntity: EntityDeleteOrUpdateAdapter<CategoryEntity>

  /**
   * Used by update. It binds eight parameters, which are the seven SET values followed by the id
   * for the WHERE clause.
   */
  private val __updateAdapterOfCategoryEntity: EntityDeleteOrUpdateAdapter<CategoryEntity>
  init {
    this.__db = __db
    // OR IGNORE keeps the stored row when the id already exists, as CategoryDao.insert declares.
    this.__insertAdapterOfCategoryEntity = object : EntityInsertAdapter<CategoryEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `category` (`id`,`name`,`color`,`userId`,`isIn`,`icon`,`createdAt`) VALUES (?,?,?,?,?,?,?)"

      // Indexes 1 to 7 follow the INSERT column list above, so the list and this numbering must
      // change together.
      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.color)
        // userId is required and stored as a blob, which is the form the userId = ? filters below
        // compare against.
        statement.bindBlob(4, convertUUIDToByte(entity.userId))
        // true is stored as 1 and false as 0. The isIn = 0 and isIn = 1 queries depend on exactly
        // these two values.
        val _tmp: Int = if (entity.isIn) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmpIcon: String? = entity.icon
        if (_tmpIcon == null) {
          statement.bindNull(6)
        } else  {
          statement.bindText(6, _tmpIcon)
        }
        // If InstantConverter gives null, NULL is stored, and every later read of this row throws
        // because a non-null Instant is required.
        val _tmp_1: Long? = InstantConverter.fromDate(entity.createdAt)
        if (_tmp_1 == null) {
          statement.bindNull(7)
        } else  {
          statement.bindLong(7, _tmp_1)
        }
      }
    }
    this.__deleteAdapterOfCategoryEntity = object : EntityDeleteOrUpdateAdapter<CategoryEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `category` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        // Only the id is bound, so an outdated copy of the entity still deletes the current row
        // with that id.
        statement.bindBlob(1, convertUUIDToByte(entity.id))
      }
    }
    this.__updateAdapterOfCategoryEntity = object : EntityDeleteOrUpdateAdapter<CategoryEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `category` SET `id` = ?,`name` = ?,`color` = ?,`userId` = ?,`isIn` = ?,`icon` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: CategoryEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.color)
        statement.bindBlob(4, convertUUIDToByte(entity.userId))
        // Uses the same 1-or-0 encoding as the insert binding, so an updated row still matches
        // exactly one of the isIn filters.
        val _tmp: Int = if (entity.isIn) 1 else 0
        statement.bindLong(5, _tmp.toLong())
        val _tmpIcon: String? = entity.icon
        if (_tmpIcon == null) {
          statement.bindNull(6)
        } else  {
          statement.bindText(6, _tmpIcon)
        }
        val _tmp_1: Long? = InstantConverter.fromDate(entity.createdAt)
        if (_tmp_1 == null) {
          statement.bindNull(7)
        } else  {
          statement.bindLong(7, _tmp_1)
        }
        // Index 8 repeats the id for the WHERE clause, so the row keeps its key. If no row has
        // that id, nothing changes and no error is raised.
        statement.bindBlob(8, convertUUIDToByte(entity.id))
      }
    }
  }

  /**
   * Nothing is returned, so a caller cannot tell whether an existing id caused the row to be
   * skipped.
   */
  public override suspend fun insert(categoryEntity: CategoryEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, categoryEntity)
  }

  /**
   * All rows go in one transaction; with OR IGNORE an existing id is skipped and the rest are still
   * inserted.
   */
  public override suspend fun insert(categories: List<CategoryEntity>): Unit =
      performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCategoryEntity.insert(_connection, categories)
  }

  /**
   * The changed-row count from handle is discarded. OR ABORT makes a constraint violation throw
   * and undoes only this statement.
   */
  public override suspend fun update(categoryEntity: CategoryEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfCategoryEntity.handle(_connection, categoryEntity)
  }

  /**
   * If no row has the entity's id, nothing is removed and no error is raised.
   */
  public override suspend fun delete(categoryEntity: CategoryEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfCategoryEntity.handle(_connection, categoryEntity)
  }

  public override fun getLatestCategory(): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * from category ORDER BY createdAt DESC LIMIT 8"
    // No userId filter: the eight newest rows of all users, newest first.
    return createFlow(__db, false, arrayOf("category")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        // When the table holds fewer than eight rows, all of them are returned; an empty table
        // gives an empty list.
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: Long
          _tmpColor = _stmt.getLong(_columnIndexOfColor)
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpIsIn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsIn).toInt()
          // Any nonzero stored value reads as true. A stored 2, for example, would map to true
          // here but match neither isIn = 0 nor isIn = 1.
          _tmpIsIn = _tmp != 0
          val _tmpIcon: String?
          if (_stmt.isNull(_columnIndexOfIcon)) {
            _tmpIcon = null
          } else {
            _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          }
          val _tmpCreatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          // A NULL createdAt throws here, which ends this run of the query and passes the
          // exception to whoever collects the Flow.
          _tmpCreatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = CategoryEntity(_tmpId,_tmpName,_tmpColor,_tmpUserId,_tmpIsIn,_tmpIcon,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every category of one user. There is no ORDER BY, so rows come in whatever order
   * SQLite yields, and the list is sent again after each write to category.
   */
  public override fun getAllCategoriesByUser(id: UUID): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * from category WHERE userId = ?"
    return createFlow(__db, false, arrayOf("category")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(id))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: Long
          _tmpColor = _stmt.getLong(_columnIndexOfColor)
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpIsIn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsIn).toInt()
          _tmpIsIn = _tmp != 0
          val _tmpIcon: String?
          if (_stmt.isNull(_columnIndexOfIcon)) {
            _tmpIcon = null
          } else {
            _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          }
          val _tmpCreatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = CategoryEntity(_tmpId,_tmpName,_tmpColor,_tmpUserId,_tmpIsIn,_tmpIcon,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same row mapping as getAllCategoriesByUser, with the income/expense split done in SQL
   * rather than in Kotlin.
   */
  public override fun getAllExpenseCategoriesByUser(id: UUID): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * from category WHERE userId = ? AND isIn = 0"
    // isIn is stored as 0/1, so isIn = 0 selects expense categories.
    return createFlow(__db, false, arrayOf("category")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(id))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: Long
          _tmpColor = _stmt.getLong(_columnIndexOfColor)
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpIsIn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsIn).toInt()
          _tmpIsIn = _tmp != 0
          val _tmpIcon: String?
          if (_stmt.isNull(_columnIndexOfIcon)) {
            _tmpIcon = null
          } else {
            _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          }
          val _tmpCreatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = CategoryEntity(_tmpId,_tmpName,_tmpColor,_tmpUserId,_tmpIsIn,_tmpIcon,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Inserts and updates here write only 1 or 0, so isIn = 1 picks up every income row written
   * through this class; it is the counterpart of getAllExpenseCategoriesByUser.
   */
  public override fun getAllIncomeCategoriesByUser(id: UUID): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * from category WHERE userId = ? AND isIn = 1"
    return createFlow(__db, false, arrayOf("category")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(id))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: Long
          _tmpColor = _stmt.getLong(_columnIndexOfColor)
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpIsIn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsIn).toInt()
          _tmpIsIn = _tmp != 0
          val _tmpIcon: String?
          if (_stmt.isNull(_columnIndexOfIcon)) {
            _tmpIcon = null
          } else {
            _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          }
          val _tmpCreatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = CategoryEntity(_tmpId,_tmpName,_tmpColor,_tmpUserId,_tmpIsIn,_tmpIcon,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns every user's rows sorted by name. SQLite's default binary comparison puts uppercase
   * before lowercase, so "Zoo" comes before "apple".
   */
  public override fun getAllCategories(): Flow<List<CategoryEntity>> {
    val _sql: String = "SELECT * from category ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("category")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<CategoryEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategoryEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: Long
          _tmpColor = _stmt.getLong(_columnIndexOfColor)
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpIsIn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsIn).toInt()
          _tmpIsIn = _tmp != 0
          val _tmpIcon: String?
          if (_stmt.isNull(_columnIndexOfIcon)) {
            _tmpIcon = null
          } else {
            _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          }
          val _tmpCreatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = CategoryEntity(_tmpId,_tmpName,_tmpColor,_tmpUserId,_tmpIsIn,_tmpIcon,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The query runs again whenever category is written, so each change to this row is sent as a new
   * value.
   */
  public override fun getCategory(id: UUID): Flow<CategoryEntity> {
    val _sql: String = "SELECT * from category WHERE id = ?"
    return createFlow(__db, false, arrayOf("category")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(id))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfColor: Int = getColumnIndexOrThrow(_stmt, "color")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfIcon: Int = getColumnIndexOrThrow(_stmt, "icon")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: CategoryEntity
        // The declared type is non-null, so an unknown id throws here instead of emitting null.
        if (_stmt.step()) {
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpColor: Long
          _tmpColor = _stmt.getLong(_columnIndexOfColor)
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpIsIn: Boolean
          val _tmp: Int
          _tmp = _stmt.getLong(_columnIndexOfIsIn).toInt()
          _tmpIsIn = _tmp != 0
          val _tmpIcon: String?
          if (_stmt.isNull(_columnIndexOfIcon)) {
            _tmpIcon = null
          } else {
            _tmpIcon = _stmt.getText(_columnIndexOfIcon)
          }
          val _tmpCreatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _result = CategoryEntity(_tmpId,_tmpName,_tmpColor,_tmpUserId,_tmpIsIn,_tmpIcon,_tmpCreatedAt)
        } else  {
          // Because the Flow runs again on every write, deleting a category that is being watched
          // makes the next run reach this line and pass an IllegalStateException to the collector.
          error("The query result was empty, but expected a single row to return a NON-NULL object of type <com.nortatro.expensetracker.`data`.category.CategoryEntity>.")
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always gives one row, so a user with no categories gets 0 from the query; the else
   * branch is only a fallback.
   */
  public override fun count(userId: UUID): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) from category WHERE userId = ?"
    return createFlow(__db, false, arrayOf("category")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 holds the COUNT(*) value as a Long, which is narrowed to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else  {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes every category of this one user in a single statement and leaves other users' rows
   * alone; zero matching rows is not an error.
   */
  public override suspend fun deleteAll(userId: UUID): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM category WHERE userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
      // step carries out the DELETE; no rows come back to read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns an empty list because InstantConverter is called through its name rather than being
   * supplied as an instance.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
