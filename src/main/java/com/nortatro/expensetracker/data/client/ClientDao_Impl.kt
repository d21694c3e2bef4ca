/*
 * Implements ClientDao over a RoomDatabase with prepared SQLite statements. Writes use three
 * entity adapters that are built once in init; each adapter pairs a fixed SQL string with a bind
 * function. They run through performSuspending on a writable connection inside a transaction.
 * Reads return Flows from createFlow, which runs the query again whenever a named table changes.
 * Each read prepares a statement, binds its UUID parameter, finds columns by name, maps rows into
 * ClientEntity or Asset and closes the statement in finally. UUIDs are stored and compared as byte
 * blobs, so every UUID passes through convertUUIDToByte or convertByteToUUID.
 */
package com.nortatro.expensetracker.data.client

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
import com.nortatro.expensetracker.data.asset.Asset
import kotlinx.coroutines.flow.Flow
import java.time.Instant
import java.util.UUID
import kotlin.reflect.KClass

/**
 * All methods share the single database handed in here, so they see the same invalidation tracking
 * and connections.
 */
public class ClientDao_Impl(
  __db: RoomDatabase,
) : ClientDao {
  private val __db: RoomDatabase

  /**
   * The adapters are created once and reused for every call, so each write prepares the same fixed
   * SQL rather than building its own string.
   */
  private val __insertAdapterOfClientEntity: EntityInsertAdapter<ClientEntity>

  private val __deleteAdapterOfClientEntity: EntityDeleteOrUpdateAdapter<ClientEntity>

  private val __updateAdapterOfClientEntity: EntityDeleteOrUpdateAdapter<ClientEntity>
  init {
    this.__db = __db
    // The five placeholders are bound in column-list order (id, name, userId, avatarAssetId,
    // info). OR ABORT means an existing id fails the statement with a constraint error instead of
    // replacing the row.
    this.__insertAdapterOfClientEntity = object : EntityInsertAdapter<ClientEntity>() {
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `client` (`id`,`name`,`userId`,`avatarAssetId`,`info`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ClientEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.name)
        // userId is bound as a blob too, so the later filtered queries match only when they bind
        // the same byte form.
        statement.bindBlob(3, convertUUIDToByte(entity.userId))
        val _tmpAvatarAssetId: UUID? = entity.avatarAssetId
        // A null avatar or info becomes SQL NULL rather than an empty blob or string. This lets
        // the readers' isNull checks restore null.
        if (_tmpAvatarAssetId == null) {
          statement.bindNull(4)
        } else {
          statement.bindBlob(4, convertUUIDToByte(_tmpAvatarAssetId))
        }
        val _tmpInfo: String? = entity.info
        if (_tmpInfo == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpInfo)
        }
      }
    }
    // Only the primary key is bound; every other field of the passed entity is ignored. If no row
    // has that id, nothing is deleted and no error is raised.
    this.__deleteAdapterOfClientEntity = object : EntityDeleteOrUpdateAdapter<ClientEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `client` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ClientEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
      }
    }
    // All five columns are rewritten, with the sixth parameter as the WHERE key. The entity's own
    // id is bound both as the new id and as the match, so the key never changes. An entity whose
    // id is not stored updates zero rows.
    this.__updateAdapterOfClientEntity = object : EntityDeleteOrUpdateAdapter<ClientEntity>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `client` SET `id` = ?,`name` = ?,`userId` = ?,`avatarAssetId` = ?,`info` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: ClientEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.name)
        statement.bindBlob(3, convertUUIDToByte(entity.userId))
        val _tmpAvatarAssetId: UUID? = entity.avatarAssetId
        if (_tmpAvatarAssetId == null) {
          statement.bindNull(4)
        } else {
          statement.bindBlob(4, convertUUIDToByte(_tmpAvatarAssetId))
        }
        val _tmpInfo: String? = entity.info
        if (_tmpInfo == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpInfo)
        }
        // Parameter 6 is the WHERE id; dropping it would leave the statement with an unbound
        // parameter.
        statement.bindBlob(6, convertUUIDToByte(entity.id))
      }
    }
  }

  public override suspend fun insertClient(clientEntity: ClientEntity) {
    // The flags ask for a writable connection (read-only false) and a transaction (true). If the
    // insert aborts, the transaction is rolled back and the exception reaches the caller.
    performSuspending(__db, false, true) { _connection ->
      __insertAdapterOfClientEntity.insert(_connection, clientEntity)
    }
  }

  public override suspend fun deleteClient(clientEntity: ClientEntity) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfClientEntity.handle(_connection, clientEntity)
    }
  }

  public override suspend fun updateClient(clientEntity: ClientEntity) {
    performSuspending(__db, false, true) { _connection ->
      __updateAdapterOfClientEntity.handle(_connection, clientEntity)
    }
  }

  public override fun getAllClients(userId: UUID): Flow<List<ClientEntity>> {
    val _sql: String = "SELECT * FROM client where userId = ?"
    // The false flag runs the query outside a transaction. Watching only "client" means changes to
    // other tables never make this Flow emit again.
    return createFlow(__db, false, arrayOf("client")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The index starts at 1 because SQLite parameters are 1-based; the result columns read
        // below are 0-based.
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        // Column positions are looked up by name once, before the row loop. A missing column
        // throws right away instead of reading the wrong field.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfAvatarAssetId: Int = getColumnIndexOrThrow(_stmt, "avatarAssetId")
        val _columnIndexOfInfo: Int = getColumnIndexOrThrow(_stmt, "info")
        val _result: MutableList<ClientEntity> = mutableListOf()
        // Each step() moves to the next row and returns false after the last one. A user with no
        // clients therefore emits an empty list, not null.
        while (_stmt.step()) {
          val _item: ClientEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpAvatarAssetId: UUID?
          if (_stmt.isNull(_columnIndexOfAvatarAssetId)) {
            _tmpAvatarAssetId = null
          } else {
            _tmpAvatarAssetId = convertByteToUUID(_stmt.getBlob(_columnIndexOfAvatarAssetId))
          }
          val _tmpInfo: String?
          if (_stmt.isNull(_columnIndexOfInfo)) {
            _tmpInfo = null
          } else {
            _tmpInfo = _stmt.getText(_columnIndexOfInfo)
          }
          // The constructor arguments follow ClientEntity's declared order, which is not
          // necessarily the table's column order.
          _item = ClientEntity(_tmpId, _tmpName, _tmpUserId, _tmpAvatarAssetId, _tmpInfo)
          _result.add(_item)
        }
        _result
      } finally {
        // Closing in finally releases the statement even when a lookup or mapping throws, and the
        // exception still propagates.
        _stmt.close()
      }
    }
  }

  public override fun getClientById(clientId: UUID): Flow<ClientEntity?> {
    val _sql: String = "SELECT * FROM client WHERE id = ?"
    return createFlow(__db, false, arrayOf("client")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(clientId))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfAvatarAssetId: Int = getColumnIndexOrThrow(_stmt, "avatarAssetId")
        val _columnIndexOfInfo: Int = getColumnIndexOrThrow(_stmt, "info")
        val _result: ClientEntity?
        if (_stmt.step()) {
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpAvatarAssetId: UUID?
          if (_stmt.isNull(_columnIndexOfAvatarAssetId)) {
            _tmpAvatarAssetId = null
          } else {
            _tmpAvatarAssetId = convertByteToUUID(_stmt.getBlob(_columnIndexOfAvatarAssetId))
          }
          val _tmpInfo: String?
          if (_stmt.isNull(_columnIndexOfInfo)) {
            _tmpInfo = null
          } else {
            _tmpInfo = _stmt.getText(_columnIndexOfInfo)
          }
          _result = ClientEntity(_tmpId, _tmpName, _tmpUserId, _tmpAvatarAssetId, _tmpInfo)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun count(userId: UUID): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM client WHERE userId = ?"
    return createFlow(__db, false, arrayOf("client")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _result: Int
        // COUNT(*) yields one row even when nothing matches. So a user with no clients reads 0
        // from column 0.
        if (_stmt.step()) {
          val _tmp: Int
          // SQLite returns a 64-bit count. toInt keeps only the low 32 bits, so counts above
          // Int.MAX_VALUE would wrap.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes all of one user's clients in a single statement inside a transaction. Observers of
   * "client" are then notified once, not once per row.
   */
  public override suspend fun deleteAll(userId: UUID) {
    val _sql: String = "DELETE FROM client where userId = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        // One step() runs the DELETE. With no matching rows it completes without error.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllAssets(clientId: UUID): Flow<List<Asset>> {
    // The query text includes its line breaks and indentation; SQLite treats them as whitespace.
    val _sql: String = "\n        SELECT * from assets where id in (\n            select assetId from transactionassetcrossref where transactionId in (\n                select id from transactions where loanId in (\n                    select id from loan where clientId = ?\n                )\n            )\n        )\n    "
    // All four tables on the join path are watched. For example, adding a cross-reference row or
    // reassigning a loan to another client makes this Flow emit a new asset list.
    return createFlow(__db, false,
        arrayOf("assets", "transactionassetcrossref", "transactions", "loan")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The only bound value is clientId, used in the innermost subquery on loan.clientId.
        _stmt.bindBlob(_argIndex, convertUUIDToByte(clientId))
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
          // fileSize is read as a Long, so sizes beyond the Int range are kept intact.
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
          // createdAt is stored as a nullable integer and turned into an Instant through
          // InstantConverter.toDate.
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmpCreatedAt: Instant?
          _tmpCreatedAt = InstantConverter.toDate(_tmp)
          // The Asset field needs an Instant. If the converted value is null, error() throws
          // IllegalStateException and the Flow fails instead of emitting a partial list.
          if (_tmpCreatedAt == null) {
            error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          }
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          val _tmpUpdatedAt: Instant?
          _tmpUpdatedAt = InstantConverter.toDate(_tmp_1)
          // updatedAt follows the same rule as createdAt: a null after conversion ends the Flow
          // with an exception.
          if (_tmpUpdatedAt == null) {
            error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          }
          // The arguments follow Asset's constructor order; uploadedBy and metadata may be null,
          // but the timestamps are non-null by this point.
          _item =
              Asset(_tmpId, _tmpFileName, _tmpFilePath, _tmpFileExtension, _tmpMimeType,
              _tmpFileSize, _tmpUploadedBy, _tmpMetadata, _tmpCreatedAt, _tmpUpdatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * There is no userId filter and nothing to bind, so this emits every client of every user
   * whenever the client table changes.
   */
  public override fun getAllClientsList(): Flow<List<ClientEntity>> {
    val _sql: String = "SELECT * FROM client"
    return createFlow(__db, false, arrayOf("client")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfAvatarAssetId: Int = getColumnIndexOrThrow(_stmt, "avatarAssetId")
        val _columnIndexOfInfo: Int = getColumnIndexOrThrow(_stmt, "info")
        val _result: MutableList<ClientEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: ClientEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpAvatarAssetId: UUID?
          if (_stmt.isNull(_columnIndexOfAvatarAssetId)) {
            _tmpAvatarAssetId = null
          } else {
            _tmpAvatarAssetId = convertByteToUUID(_stmt.getBlob(_columnIndexOfAvatarAssetId))
          }
          val _tmpInfo: String?
          if (_stmt.isNull(_columnIndexOfInfo)) {
            _tmpInfo = null
          } else {
            _tmpInfo = _stmt.getText(_columnIndexOfInfo)
          }
          _item = ClientEntity(_tmpId, _tmpName, _tmpUserId, _tmpAvatarAssetId, _tmpInfo)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Lists converter classes the database must supply to this DAO. The list is empty;
   * InstantConverter.toDate is called directly on the type.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
