/*
 * Implements the account queries against a RoomDatabase by binding SQLite statements directly. The
 * constructor builds three adapters, each pairing a SQL string with a bind routine that writes an
 * AccountEntity's fields into numbered placeholders. Insert, delete and update run those adapters
 * inside a suspending write transaction. The reads prepare a statement on a connection handed in
 * by createFlow, look up column positions by name, and map each row back into an AccountEntity
 * through the same currency and instant converters the binders use. Because each read names the
 * account table, Room reruns the query and re-emits after writes to that table.
 */
package com.nortatro.expensetracker.data.account

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.convertByteToUUID
import androidx.room.util.convertUUIDToByte
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.nortatro.expensetracker.data.CurrencyConverter
import com.nortatro.expensetracker.data.InstantConverter
import com.nortatro.expensetracker.util.Currency

import java.time.Instant
import java.util.UUID

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

@Suppress("ktlint")
public class AccountDao_Impl(
  __db: RoomDatabase,
) : AccountDao {
  /**
   * Database handle used by every adapter call and query flow; assigned once in init from the
   * constructor parameter of the same name.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for each insert call.
   */
  private val __insertAdapterOfAccountEntity: EntityInsertAdapter<AccountEntity>

  /**
   * Binds only the id; used by delete.
   */
  private val __deleteAdapterOfAccountEntity: EntityDeleteOrUpdateAdapter<AccountEntity>

  /**
   * Binds all six columns plus the id again for the WHERE clause; used by update.
   */
  private val __updateAdapterOfAccountEntity: EntityDeleteOrUpdateAdapter<AccountEntity>
  /**
   * Assignments use this. because the constructor parameter __db shadows the property inside init.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfAccountEntity = object : EntityInsertAdapter<AccountEntity>() {
      // OR IGNORE skips a row whose id already exists without raising an error, so inserting an
      // existing account leaves the stored row unchanged and insert returns normally.
      protected override fun createQuery(): String =
          "INSERT OR IGNORE INTO `account` (`id`,`name`,`avatarId`,`avatarAssetId`,`currency`,`createdAt`) VALUES (?,?,?,?,?,?)"

      // Placeholder indices are 1-based and follow the column list in createQuery, so reordering
      // either side without the other writes values into the wrong columns.
      protected override fun bind(statement: SQLiteStatement, entity: AccountEntity) {
        // UUIDs are stored as blobs through Room's byte conversion and read back with
        // convertByteToUUID, so WHERE id = ? matches on those bytes.
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.avatarId.toLong())
        // A null avatarAssetId becomes SQL NULL rather than a blob; the reads test isNull before
        // converting.
        val _tmpAvatarAssetId: UUID? = entity.avatarAssetId
        if (_tmpAvatarAssetId == null) {
          statement.bindNull(4)
        } else  {
          statement.bindBlob(4, convertUUIDToByte(_tmpAvatarAssetId))
        }
        // Whenever CurrencyConverter yields null, column 5 gets SQL NULL, and the reads later pass
        // null to toCurrency for that row.
        val _tmpCurrency: Currency? = entity.currency
        val _tmp: String? = CurrencyConverter.fromCurrency(_tmpCurrency)
        if (_tmp == null) {
          statement.bindNull(5)
        } else  {
          statement.bindText(5, _tmp)
        }
        // createdAt is non-null on the entity, but the converter's result is typed Long?, so a
        // null result is still stored as NULL; reading such a row fails in the mapping below.
        val _tmp_1: Long? = InstantConverter.fromDate(entity.createdAt)
        if (_tmp_1 == null) {
          statement.bindNull(6)
        } else  {
          statement.bindLong(6, _tmp_1)
        }
      }
    }
    this.__deleteAdapterOfAccountEntity = object : EntityDeleteOrUpdateAdapter<AccountEntity>() {
      // Only the id is bound, so the other fields of the passed entity are ignored; an id with no
      // row deletes nothing and does not throw.
      protected override fun createQuery(): String = "DELETE FROM `account` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: AccountEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
      }
    }
    this.__updateAdapterOfAccountEntity = object : EntityDeleteOrUpdateAdapter<AccountEntity>() {
      // OR ABORT makes a constraint failure throw and undo this statement; an id with no matching
      // row changes nothing.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `account` SET `id` = ?,`name` = ?,`avatarId` = ?,`avatarAssetId` = ?,`currency` = ?,`createdAt` = ? WHERE `id` = ?"

      // Columns 1 to 6 are bound exactly as in the insert binder, so both binders must change
      // together when the entity gains a field.
      protected override fun bind(statement: SQLiteStatement, entity: AccountEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.name)
        statement.bindLong(3, entity.avatarId.toLong())
        val _tmpAvatarAssetId: UUID? = entity.avatarAssetId
        if (_tmpAvatarAssetId == null) {
          statement.bindNull(4)
        } else  {
          statement.bindBlob(4, convertUUIDToByte(_tmpAvatarAssetId))
        }
        val _tmpCurrency: Currency? = entity.currency
        val _tmp: String? = CurrencyConverter.fromCurrency(_tmpCurrency)
        if (_tmp == null) {
          statement.bindNull(5)
        } else  {
          statement.bindText(5, _tmp)
        }
        val _tmp_1: Long? = InstantConverter.fromDate(entity.createdAt)
        if (_tmp_1 == null) {
          statement.bindNull(6)
        } else  {
          statement.bindLong(6, _tmp_1)
        }
        // Index 7 fills the WHERE clause; the id is also written to itself at index 1, so an
        // update never moves a row to a different key.
        statement.bindBlob(7, convertUUIDToByte(entity.id))
      }
    }
  }

  /**
   * Runs on a writable connection inside a transaction (isReadOnly false, inTransaction true) and
   * suspends the caller while it works.
   */
  public override suspend fun insert(accountEntity: AccountEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfAccountEntity.insert(_connection, accountEntity)
  }

  /**
   * Same transaction setup as insert; handle returns the affected-row count, which this Unit
   * function discards.
   */
  public override suspend fun delete(accountEntity: AccountEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfAccountEntity.handle(_connection, accountEntity)
  }

  /**
   * The row is matched by the entity's id, and the updated-row count is discarded as in delete.
   */
  public override suspend fun update(accountEntity: AccountEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfAccountEntity.handle(_connection, accountEntity)
  }

  /**
   * Emits the row with this id, or null, and emits again each time the account table changes.
   */
  public override fun getAccount(id: UUID): Flow<AccountEntity?> {
    val _sql: String = "SELECT * from account WHERE id = ?"
    // createFlow reruns the lambda after any write to the listed table, not only writes to this
    // id, so collectors can see repeated equal values.
    return createFlow(__db, false, arrayOf("account")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The query has one placeholder, so only index 1 is bound.
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(id))
        // SELECT * gives no fixed column order, so each position is looked up by name; a missing
        // column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfAvatarAssetId: Int = getColumnIndexOrThrow(_stmt, "avatarAssetId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: AccountEntity?
        // An unknown id, or a row deleted while the flow is collected, emits null.
        if (_stmt.step()) {
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatarId: Int
          // avatarId is stored as a 64-bit integer and narrowed back to Int for the entity.
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          val _tmpAvatarAssetId: UUID?
          if (_stmt.isNull(_columnIndexOfAvatarAssetId)) {
            _tmpAvatarAssetId = null
          } else  {
            _tmpAvatarAssetId = convertByteToUUID(_stmt.getBlob(_columnIndexOfAvatarAssetId))
          }
          val _tmpCurrency: Currency?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCurrency)) {
            _tmp = null
          } else  {
            _tmp = _stmt.getText(_columnIndexOfCurrency)
          }
          // A NULL column reaches toCurrency as null, so the entity's currency is whatever that
          // converter returns for null.
          _tmpCurrency = CurrencyConverter.toCurrency(_tmp)
          val _tmpCreatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_1 = null
          } else  {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          // A NULL createdAt, or one the converter maps to null, throws here; the finally block
          // still closes the statement, and the flow fails with that error.
          _tmpCreatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _result = AccountEntity(_tmpId,_tmpName,_tmpAvatarId,_tmpAvatarAssetId,_tmpCurrency,_tmpCreatedAt)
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
   * Emits every account sorted by name, re-querying on each change to the account table; an empty
   * table gives an empty list.
   */
  public override fun getAllAccounts(): Flow<List<AccountEntity>> {
    val _sql: String = "SELECT * from account ORDER BY name ASC"
    return createFlow(__db, false, arrayOf("account")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfAvatarAssetId: Int = getColumnIndexOrThrow(_stmt, "avatarAssetId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<AccountEntity> = mutableListOf()
        // Each row is mapped with the same steps as getAccount, so one bad createdAt fails the
        // whole emission instead of skipping that row.
        while (_stmt.step()) {
          val _item: AccountEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatarId: Int
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          val _tmpAvatarAssetId: UUID?
          if (_stmt.isNull(_columnIndexOfAvatarAssetId)) {
            _tmpAvatarAssetId = null
          } else  {
            _tmpAvatarAssetId = convertByteToUUID(_stmt.getBlob(_columnIndexOfAvatarAssetId))
          }
          val _tmpCurrency: Currency?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCurrency)) {
            _tmp = null
          } else  {
            _tmp = _stmt.getText(_columnIndexOfCurrency)
          }
          _tmpCurrency = CurrencyConverter.toCurrency(_tmp)
          val _tmpCreatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_1 = null
          } else  {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = AccountEntity(_tmpId,_tmpName,_tmpAvatarId,_tmpAvatarAssetId,_tmpCurrency,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns a list, not a single entity: LIMIT 1 makes it hold the row with the largest stored
   * createdAt value, or nothing when the table is empty.
   */
  public override fun getLatestAccount(): Flow<List<AccountEntity>> {
    val _sql: String = "SELECT * from account ORDER BY createdAt DESC LIMIT 1"
    return createFlow(__db, false, arrayOf("account")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfAvatarId: Int = getColumnIndexOrThrow(_stmt, "avatarId")
        val _columnIndexOfAvatarAssetId: Int = getColumnIndexOrThrow(_stmt, "avatarAssetId")
        val _columnIndexOfCurrency: Int = getColumnIndexOrThrow(_stmt, "currency")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<AccountEntity> = mutableListOf()
        // Because of LIMIT 1 this loop runs at most once; the mapping matches getAllAccounts.
        while (_stmt.step()) {
          val _item: AccountEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpAvatarId: Int
          _tmpAvatarId = _stmt.getLong(_columnIndexOfAvatarId).toInt()
          val _tmpAvatarAssetId: UUID?
          if (_stmt.isNull(_columnIndexOfAvatarAssetId)) {
            _tmpAvatarAssetId = null
          } else  {
            _tmpAvatarAssetId = convertByteToUUID(_stmt.getBlob(_columnIndexOfAvatarAssetId))
          }
          val _tmpCurrency: Currency?
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfCurrency)) {
            _tmp = null
          } else  {
            _tmp = _stmt.getText(_columnIndexOfCurrency)
          }
          _tmpCurrency = CurrencyConverter.toCurrency(_tmp)
          val _tmpCreatedAt: Instant
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_1 = null
          } else  {
            _tmp_1 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_1)
              ?: error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = AccountEntity(_tmpId,_tmpName,_tmpAvatarId,_tmpAvatarAssetId,_tmpCurrency,_tmpCreatedAt)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the row count and reruns whenever the account table changes.
   */
  public override fun count(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) from account"
    return createFlow(__db, false, arrayOf("account")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        // COUNT(*) yields one row even on an empty table, so the 0 fallback only covers a step
        // that returns no row; with three accounts getLong(0) reads 3.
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

  public companion object {
    /**
     * Returns no classes: the converters above are called directly as objects instead of being
     * obtained from the database instance.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
