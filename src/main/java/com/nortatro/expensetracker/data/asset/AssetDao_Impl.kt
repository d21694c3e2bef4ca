/*
 * Maps Asset objects to rows of the assets table and back with fixed SQL run through Room's
 * connection API. Two adapters are built once in init and hold the INSERT and UPDATE text with
 * their binding order. Each query method prepares its own statement, binds UUIDs as blobs, walks
 * the rows into Asset objects and closes the statement in a finally block. Every method gets its
 * connection from the one shared RoomDatabase, so a write made here makes the Flow-returning reads
 * run their query again. The binding code and the reading code must use the same conversions:
 * UUIDs as blobs, timestamps through InstantConverter as Long, and absent optional values as SQL
 * NULL.
 */
package com.nortatro.expensetracker.data.asset

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.appendPlaceholders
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
 * Works on the assets table. Writes run in a transaction on a writable connection; reads return
 * Flows that re-run when assets changes.
 */
@Suppress("ktlint")
public class AssetDao_Impl(
  __db: RoomDatabase,
) : AssetDao {
  /**
   * Source of every connection and of the table-change tracking that re-runs the Flows; it is set
   * once in init and never replaced.
   */
  private val __db: RoomDatabase

  /**
   * Built once and reused by every insert call; it holds only the SQL and the parameter order, and
   * it is given a connection on each call.
   */
  private val __insertAdapterOfAsset: EntityInsertAdapter<Asset>

  /**
   * Reused by every update call; it binds eleven parameters, which are the ten SET values followed
   * by the id for the WHERE clause.
   */
  private val __updateAdapterOfAsset: EntityDeleteOrUpdateAdapter<Asset>
  /**
   * The adapters keep no connection of their own, so creating them here opens nothing; the insert
   * and update methods pass them a connection on each call.
   */
  init {
    this.__db = __db
    // OR IGNORE keeps the stored row when the id already exists; the insert then returns -1.
    this.__insertAdapterOfAsset = object : EntityInsertAdapter<Asset>() {
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `assets` (`id`,`fileName`,`filePath`,`fileExtension`,`mimeType`,`fileSize`,`uploadedBy`,`metadata`,`createdAt`,`updatedAt`) VALUES (?,?,?,?,?,?,?,?,?,?)"

      // Parameter indexes 1 to 10 must follow the column list of the INSERT above, so adding or
      // reordering a column means changing both the list and this numbering.
      protected override fun bind(statement: SQLiteStatement, entity: Asset) {
        // The id is stored as a blob, so every WHERE clause below must bind its UUID the same way
        // to match a row byte for byte.
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.fileName)
        statement.bindText(3, entity.filePath)
        statement.bindText(4, entity.fileExtension)
        statement.bindText(5, entity.mimeType)
        statement.bindLong(6, entity.fileSize)
        // A missing uploader is stored as SQL NULL, and such a row never matches uploadedBy = ? in
        // getAssetsOfUser or count, because a comparison with NULL is never true.
        val _tmpUploadedBy: UUID? = entity.uploadedBy
        if (_tmpUploadedBy == null) {
          statement.bindNull(7)
        } else  {
          statement.bindBlob(7, convertUUIDToByte(_tmpUploadedBy))
        }
        val _tmpMetadata: String? = entity.metadata
        if (_tmpMetadata == null) {
          statement.bindNull(8)
        } else  {
          statement.bindText(8, _tmpMetadata)
        }
        // createdAt is turned into a Long through InstantConverter. If that gives null, NULL is
        // stored, and every later read of the row then throws, because the read path requires a
        // non-null Instant.
        val _tmp: Long? = InstantConverter.fromDate(entity.createdAt)
        if (_tmp == null) {
          statement.bindNull(9)
        } else  {
          statement.bindLong(9, _tmp)
        }
        val _tmp_1: Long? = InstantConverter.fromDate(entity.updatedAt)
        if (_tmp_1 == null) {
          statement.bindNull(10)
        } else  {
          statement.bindLong(10, _tmp_1)
        }
      }
    }
    this.__updateAdapterOfAsset = object : EntityDeleteOrUpdateAdapter<Asset>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `assets` SET `id` = ?,`fileName` = ?,`filePath` = ?,`fileExtension` = ?,`mimeType` = ?,`fileSize` = ?,`uploadedBy` = ?,`metadata` = ?,`createdAt` = ?,`updatedAt` = ? WHERE `id` = ?"

      // Indexes 1 to 10 use the same order and the same conversions as the insert binding, so a
      // column change must be made in both places.
      protected override fun bind(statement: SQLiteStatement, entity: Asset) {
        // The id is also written into the SET list, and index 11 below repeats the same value, so
        // an update never changes a row's key.
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.fileName)
        statement.bindText(3, entity.filePath)
        statement.bindText(4, entity.fileExtension)
        statement.bindText(5, entity.mimeType)
        statement.bindLong(6, entity.fileSize)
        val _tmpUploadedBy: UUID? = entity.uploadedBy
        if (_tmpUploadedBy == null) {
          statement.bindNull(7)
        } else  {
          statement.bindBlob(7, convertUUIDToByte(_tmpUploadedBy))
        }
        val _tmpMetadata: String? = entity.metadata
        if (_tmpMetadata == null) {
          statement.bindNull(8)
        } else  {
          statement.bindText(8, _tmpMetadata)
        }
        val _tmp: Long? = InstantConverter.fromDate(entity.createdAt)
        if (_tmp == null) {
          statement.bindNull(9)
        } else  {
          statement.bindLong(9, _tmp)
        }
        val _tmp_1: Long? = InstantConverter.fromDate(entity.updatedAt)
        if (_tmp_1 == null) {
          statement.bindNull(10)
        } else  {
          statement.bindLong(10, _tmp_1)
        }
        // Index 11 feeds WHERE id = ?. If no row has this id, the statement changes nothing and
        // raises no error.
        statement.bindBlob(11, convertUUIDToByte(entity.id))
      }
    }
  }

  /**
   * Returns the new rowid from insertAndReturnId; when the id is already present, the stored row
   * is kept and -1 comes back instead.
   */
  public override suspend fun insert(asset: Asset): Long = performSuspending(__db, false, true) {
      _connection ->
    __insertAdapterOfAsset.insertAndReturnId(_connection, asset)
  }

  /**
   * handle returns the number of changed rows, and that count is discarded here. OR ABORT turns a
   * constraint violation into an exception and undoes only this statement.
   */
  public override suspend fun update(asset: Asset): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfAsset.handle(_connection, asset)
  }

  /**
   * Emits a fresh list each time the assets table changes, with the newest createdAt first; rows
   * with equal createdAt come in no fixed order.
   */
  public override fun getAllAssets(): Flow<List<Asset>> {
    val _sql: String = "SELECT * FROM assets ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Columns are looked up by name in the SELECT * result, so their order in the table does
        // not matter, but a missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileExtension: Int = getColumnIndexOrThrow(_stmt, "fileExtension")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfUploadedBy: Int = getColumnIndexOrThrow(_stmt, "uploadedBy")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Asset> = mutableListOf()
        // step returns false after the last row, so an empty table emits an empty list rather than
        // null.
        while (_stmt.step()) {
          val _item: Asset
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileExtension: String
          _tmpFileExtension = _stmt.getText(_columnIndexOfFileExtension)
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          // Optional columns are checked with isNull first, so that a NULL becomes Kotlin null
          // instead of being read as a blob.
          val _tmpUploadedBy: UUID?
          if (_stmt.isNull(_columnIndexOfUploadedBy)) {
            _tmpUploadedBy = null
          } else {
            _tmpUploadedBy = convertByteToUUID(_stmt.getBlob(_columnIndexOfUploadedBy))
          }
          val _tmpMetadata: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmpMetadata = null
          } else {
            _tmpMetadata = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpCreatedAt: Instant
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          // A NULL createdAt, or one that InstantConverter turns into null, makes error() throw
          // here; that ends this run of the query and passes the exception to whoever collects the
          // Flow.
          _tmpCreatedAt = InstantConverter.toDate(_tmp)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          val _tmpUpdatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          _tmpUpdatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = Asset(_tmpId,_tmpFileName,_tmpFilePath,_tmpFileExtension,_tmpMimeType,_tmpFileSize,_tmpUploadedBy,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally frees the statement even when a row fails to convert partway through
        // the loop.
        _stmt.close()
      }
    }
  }

  /**
   * Uses the same row mapping as getAllAssets, but keeps only rows whose uploadedBy blob equals
   * the bytes of userId, newest first; rows with a NULL uploader never appear.
   */
  public override fun getAssetsOfUser(userId: UUID): Flow<List<Asset>> {
    val _sql: String = "SELECT * FROM assets WHERE uploadedBy = ? ORDER BY createdAt DESC"
    return createFlow(__db, false, arrayOf("assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The single placeholder has index 1, and it must be bound before step runs the query.
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileExtension: Int = getColumnIndexOrThrow(_stmt, "fileExtension")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfUploadedBy: Int = getColumnIndexOrThrow(_stmt, "uploadedBy")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Asset> = mutableListOf()
        while (_stmt.step()) {
          val _item: Asset
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileExtension: String
          _tmpFileExtension = _stmt.getText(_columnIndexOfFileExtension)
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpUploadedBy: UUID?
          if (_stmt.isNull(_columnIndexOfUploadedBy)) {
            _tmpUploadedBy = null
          } else {
            _tmpUploadedBy = convertByteToUUID(_stmt.getBlob(_columnIndexOfUploadedBy))
          }
          val _tmpMetadata: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmpMetadata = null
          } else {
            _tmpMetadata = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpCreatedAt: Instant
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          val _tmpUpdatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          _tmpUpdatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = Asset(_tmpId,_tmpFileName,_tmpFilePath,_tmpFileExtension,_tmpMimeType,_tmpFileSize,_tmpUploadedBy,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits null when no row has this id. Because it runs again on every write to assets, deleting
   * the asset while the Flow is collected makes it emit null.
   */
  public override fun getAssetById(id: UUID): Flow<Asset?> {
    val _sql: String = "SELECT * FROM assets WHERE id = ?"
    return createFlow(__db, false, arrayOf("assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(id))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileExtension: Int = getColumnIndexOrThrow(_stmt, "fileExtension")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfUploadedBy: Int = getColumnIndexOrThrow(_stmt, "uploadedBy")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: Asset?
        if (_stmt.step()) {
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileExtension: String
          _tmpFileExtension = _stmt.getText(_columnIndexOfFileExtension)
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpUploadedBy: UUID?
          if (_stmt.isNull(_columnIndexOfUploadedBy)) {
            _tmpUploadedBy = null
          } else {
            _tmpUploadedBy = convertByteToUUID(_stmt.getBlob(_columnIndexOfUploadedBy))
          }
          val _tmpMetadata: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmpMetadata = null
          } else {
            _tmpMetadata = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpCreatedAt: Instant
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          val _tmpUpdatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          _tmpUpdatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _result = Asset(_tmpId,_tmpFileName,_tmpFilePath,_tmpFileExtension,_tmpMimeType,_tmpFileSize,_tmpUploadedBy,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt)
        } else  {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The SQL is built once per call with one placeholder per id. For ids [a, b, a] it becomes "id
   * in (?,?,?)" with three bindings, yet rows a and b each come back only once. There is no ORDER
   * BY, so results need not follow the order of ids, and ids with no row are simply left out.
   */
  public override fun getAssetsByIds(ids: List<UUID>): Flow<List<Asset>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM assets WHERE id in (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Bindings start at 1 and follow the list order, one for each placeholder that
        // appendPlaceholders wrote.
        for (_item: UUID in ids) {
          _stmt.bindBlob(_argIndex, convertUUIDToByte(_item))
          _argIndex++
        }
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfFileName: Int = getColumnIndexOrThrow(_stmt, "fileName")
        val _columnIndexOfFilePath: Int = getColumnIndexOrThrow(_stmt, "filePath")
        val _columnIndexOfFileExtension: Int = getColumnIndexOrThrow(_stmt, "fileExtension")
        val _columnIndexOfMimeType: Int = getColumnIndexOrThrow(_stmt, "mimeType")
        val _columnIndexOfFileSize: Int = getColumnIndexOrThrow(_stmt, "fileSize")
        val _columnIndexOfUploadedBy: Int = getColumnIndexOrThrow(_stmt, "uploadedBy")
        val _columnIndexOfMetadata: Int = getColumnIndexOrThrow(_stmt, "metadata")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _columnIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_stmt, "updatedAt")
        val _result: MutableList<Asset> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: Asset
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpFileName: String
          _tmpFileName = _stmt.getText(_columnIndexOfFileName)
          val _tmpFilePath: String
          _tmpFilePath = _stmt.getText(_columnIndexOfFilePath)
          val _tmpFileExtension: String
          _tmpFileExtension = _stmt.getText(_columnIndexOfFileExtension)
          val _tmpMimeType: String
          _tmpMimeType = _stmt.getText(_columnIndexOfMimeType)
          val _tmpFileSize: Long
          _tmpFileSize = _stmt.getLong(_columnIndexOfFileSize)
          val _tmpUploadedBy: UUID?
          if (_stmt.isNull(_columnIndexOfUploadedBy)) {
            _tmpUploadedBy = null
          } else {
            _tmpUploadedBy = convertByteToUUID(_stmt.getBlob(_columnIndexOfUploadedBy))
          }
          val _tmpMetadata: String?
          if (_stmt.isNull(_columnIndexOfMetadata)) {
            _tmpMetadata = null
          } else {
            _tmpMetadata = _stmt.getText(_columnIndexOfMetadata)
          }
          val _tmpCreatedAt: Instant
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          val _tmpUpdatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          _tmpUpdatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item_1 = Asset(_tmpId,_tmpFileName,_tmpFilePath,_tmpFileExtension,_tmpMimeType,_tmpFileSize,_tmpUploadedBy,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item_1)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * COUNT(*) always yields exactly one row, so a user with no assets gets 0 from the query itself;
   * the else branch is only a fallback.
   */
  public override fun count(userId: UUID): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM assets WHERE uploadedBy = ?"
    return createFlow(__db, false, arrayOf("assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // Column 0 is the single COUNT(*) value; it is read as a Long and then narrowed to Int.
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
   * Counts the rows of every uploader, including rows whose uploadedBy is NULL, and emits a new
   * total after every write to assets.
   */
  public override fun countAll(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM assets"
    return createFlow(__db, false, arrayOf("assets")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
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
   * Deletes only the row with this id. An unknown id changes nothing and raises nothing, and
   * readers of assets still run again afterwards.
   */
  public override suspend fun deleteById(id: UUID): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM assets WHERE id = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindBlob(_argIndex, convertUUIDToByte(id))
      // step carries out the DELETE; there is no result row to read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Builds its placeholders per call in the same way as getAssetsByIds, so N ids bind N values,
   * and ids with no row are passed over without error.
   */
  public override suspend fun deleteByIds(ids: List<UUID>): Unit = performSuspending(__db, false,
      true) { _connection ->
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM assets WHERE id in (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      for (_item: UUID in ids) {
        _stmt.bindBlob(_argIndex, convertUUIDToByte(_item))
        _argIndex++
      }
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  /**
   * Returns an empty list because InstantConverter is called through its name here rather than
   * being supplied as an instance.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
