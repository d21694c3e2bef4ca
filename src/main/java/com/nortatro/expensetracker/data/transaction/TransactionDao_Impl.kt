package com.nortatro.expensetracker.data.transaction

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

import com.nortatro.expensetracker.data.BigDecimalConverter
import com.nortatro.expensetracker.data.InstantConverter
import com.nortatro.expensetracker.data.TransactionAssetCrossRef
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.util.LoanTxCfg

import java.math.BigDecimal
import java.time.Instant
import java.util.UUID
import javax.annotation.processing.Generated

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
class TransactionDao_Impl(
  __db: RoomDatabase,
) : TransactionDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfTransactionEntity: EntityInsertAdapter<TransactionEntity>

  private val __deleteAdapterOfTransactionEntity: EntityDeleteOrUpdateAdapter<TransactionEntity>

  private val __updateAdapterOfTransactionEntity: EntityDeleteOrUpdateAdapter<TransactionEntity>
  init {
    this.__db = __db
    this.__insertAdapterOfTransactionEntity = object : EntityInsertAdapter<TransactionEntity>() {
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `transactions` (`id`,`amount`,`isIn`,`userId`,`categoryId`,`label`,`description`,`loanId`,`paymentMethodId`,`paymentAccountId`,`createdAt`) VALUES (?,?,?,?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: TransactionEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        val _tmp_1: String? = BigDecimalConverter.fromBigDecimal(entity.amount)
        if (_tmp_1 == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmp_1)
        }
        val _tmp_2: Int = if (entity.isIn) 1 else 0
        statement.bindLong(3, _tmp_2.toLong())
        statement.bindBlob(4, convertUUIDToByte(entity.userId))
        val _tmp_4: UUID? = entity.categoryId
        if (_tmp_4 == null) {
          statement.bindNull(5)
        } else {
          statement.bindBlob(5, convertUUIDToByte(_tmp_4))
        }
        val _tmp_6: String? = entity.label
        if (_tmp_6 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp_6)
        }
        val _tmp_7: String? = entity.description
        if (_tmp_7 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp_7)
        }
        val _tmp_8: UUID? = entity.loanId
        if (_tmp_8 == null) {
          statement.bindNull(8)
        } else {
          statement.bindBlob(8, convertUUIDToByte(_tmp_8))
        }
        val _tmp_10: UUID? = entity.paymentMethodId
        if (_tmp_10 == null) {
          statement.bindNull(9)
        } else {
          statement.bindBlob(9, convertUUIDToByte(_tmp_10))
        }
        val _tmp_12: UUID? = entity.paymentAccountId
        if (_tmp_12 == null) {
          statement.bindNull(10)
        } else {
          statement.bindBlob(10, convertUUIDToByte(_tmp_12))
        }
        val _tmp_14: Long? = InstantConverter.fromDate(entity.createdAt)
        if (_tmp_14 == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmp_14)
        }
      }
    }
    this.__deleteAdapterOfTransactionEntity = object : EntityDeleteOrUpdateAdapter<TransactionEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `transactions` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TransactionEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
      }
    }
    this.__updateAdapterOfTransactionEntity = object : EntityDeleteOrUpdateAdapter<TransactionEntity>() {
      protected override fun createQuery(): String = "UPDATE OR ABORT `transactions` SET `id` = ?,`amount` = ?,`isIn` = ?,`userId` = ?,`categoryId` = ?,`label` = ?,`description` = ?,`loanId` = ?,`paymentMethodId` = ?,`paymentAccountId` = ?,`createdAt` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: TransactionEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        val _tmp_1: String? = BigDecimalConverter.fromBigDecimal(entity.amount)
        if (_tmp_1 == null) {
          statement.bindNull(2)
        } else {
          statement.bindText(2, _tmp_1)
        }
        val _tmp_2: Int = if (entity.isIn) 1 else 0
        statement.bindLong(3, _tmp_2.toLong())
        statement.bindBlob(4, convertUUIDToByte(entity.userId))
        val _tmp_4: UUID? = entity.categoryId
        if (_tmp_4 == null) {
          statement.bindNull(5)
        } else {
          statement.bindBlob(5, convertUUIDToByte(_tmp_4))
        }
        val _tmp_6: String? = entity.label
        if (_tmp_6 == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmp_6)
        }
        val _tmp_7: String? = entity.description
        if (_tmp_7 == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmp_7)
        }
        val _tmp_8: UUID? = entity.loanId
        if (_tmp_8 == null) {
          statement.bindNull(8)
        } else {
          statement.bindBlob(8, convertUUIDToByte(_tmp_8))
        }
        val _tmp_10: UUID? = entity.paymentMethodId
        if (_tmp_10 == null) {
          statement.bindNull(9)
        } else {
          statement.bindBlob(9, convertUUIDToByte(_tmp_10))
        }
        val _tmp_12: UUID? = entity.paymentAccountId
        if (_tmp_12 == null) {
          statement.bindNull(10)
        } else {
          statement.bindBlob(10, convertUUIDToByte(_tmp_12))
        }
        val _tmp_14: Long? = InstantConverter.fromDate(entity.createdAt)
        if (_tmp_14 == null) {
          statement.bindNull(11)
        } else {
          statement.bindLong(11, _tmp_14)
        }
        statement.bindBlob(12, convertUUIDToByte(entity.id))
      }
    }
  }

  public override suspend fun insert(transactionEntity: TransactionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTransactionEntity.insert(_connection, transactionEntity)
  }

  public override suspend fun insert(transactionEntities: List<TransactionEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfTransactionEntity.insert(_connection, transactionEntities)
  }

  public override suspend fun delete(transactionEntity: TransactionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfTransactionEntity.handle(_connection, transactionEntity)
  }

  public override suspend fun update(transactionEntity: TransactionEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfTransactionEntity.handle(_connection, transactionEntity)
  }

  public override fun getTransaction(id: UUID): Flow<TransactionEntity?> {
    val _sql: String = "SELECT * from transactions WHERE id = ?"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(id))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLoanId: Int = getColumnIndexOrThrow(_stmt, "loanId")
        val _columnIndexOfPaymentMethodId: Int = getColumnIndexOrThrow(_stmt, "paymentMethodId")
        val _columnIndexOfPaymentAccountId: Int = getColumnIndexOrThrow(_stmt, "paymentAccountId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: TransactionEntity?
        if (_stmt.step()) {
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpAmount: BigDecimal
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAmount)
          }
          _tmpAmount = BigDecimalConverter.toBigDecimal(_tmp_2) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          val _tmpIsIn: Boolean
          _tmpIsIn = _stmt.getLong(_columnIndexOfIsIn).toInt() != 0
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(_columnIndexOfCategoryId))
          }
          val _tmpLabel: String?
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpLoanId: UUID?
          if (_stmt.isNull(_columnIndexOfLoanId)) {
            _tmpLoanId = null
          } else {
            _tmpLoanId = convertByteToUUID(_stmt.getBlob(_columnIndexOfLoanId))
          }
          val _tmpPaymentMethodId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentMethodId)) {
            _tmpPaymentMethodId = null
          } else {
            _tmpPaymentMethodId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentMethodId))
          }
          val _tmpPaymentAccountId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentAccountId)) {
            _tmpPaymentAccountId = null
          } else {
            _tmpPaymentAccountId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentAccountId))
          }
          val _tmpCreatedAt: Instant
          val _tmp_8: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_8) ?: throw IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _result = TransactionEntity(_tmpId, _tmpAmount, _tmpIsIn, _tmpUserId, _tmpCategoryId, _tmpLabel, _tmpDescription, _tmpLoanId, _tmpPaymentMethodId, _tmpPaymentAccountId, _tmpCreatedAt)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getTransactionAssets(id: UUID): Flow<List<Asset>> {
    val _sql: String = "SELECT * FROM assets WHERE id in (SELECT assetId FROM TransactionAssetCrossRef WHERE transactionId = ?)"
    return createFlow(__db, false, arrayOf("assets", "TransactionAssetCrossRef")) { _connection ->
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
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_3) ?: throw IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          val _tmpUpdatedAt: Instant
          val _tmp_4: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          _tmpUpdatedAt = InstantConverter.toDate(_tmp_4) ?: throw IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = Asset(_tmpId,_tmpFileName,_tmpFilePath,_tmpFileExtension,_tmpMimeType,_tmpFileSize,_tmpUploadedBy,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getTransactionsAssets(ids: List<UUID>): Flow<List<Asset>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM assets WHERE id in (SELECT assetId FROM TransactionAssetCrossRef WHERE transactionId in (")
    val _inputSize: Int = ids.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append("))")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("assets", "TransactionAssetCrossRef")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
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
          val _tmp_3: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_3 = null
          } else {
            _tmp_3 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_3) ?: throw IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          val _tmpUpdatedAt: Instant
          val _tmp_4: Long?
          if (_stmt.isNull(_columnIndexOfUpdatedAt)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getLong(_columnIndexOfUpdatedAt)
          }
          _tmpUpdatedAt = InstantConverter.toDate(_tmp_4) ?: throw IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item_1 = Asset(_tmpId,_tmpFileName,_tmpFilePath,_tmpFileExtension,_tmpMimeType,_tmpFileSize,_tmpUploadedBy,_tmpMetadata,_tmpCreatedAt,_tmpUpdatedAt)
          _result.add(_item_1)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getUserTransactionsAssetCrossRefs(userId: UUID): Flow<List<TransactionAssetCrossRef>> {
    val _sql: String = "SELECT * FROM transactionassetcrossref WHERE transactionId in (SELECT id FROM transactions WHERE userId = ?)"
    return createFlow(__db, false, arrayOf("transactionassetcrossref", "transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transactionId")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _result: MutableList<TransactionAssetCrossRef> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionAssetCrossRef
          val _tmpTransactionId: UUID
          _tmpTransactionId = convertByteToUUID(_stmt.getBlob(_columnIndexOfTransactionId))
          val _tmpAssetId: UUID
          _tmpAssetId = convertByteToUUID(_stmt.getBlob(_columnIndexOfAssetId))
          _item = TransactionAssetCrossRef(_tmpTransactionId,_tmpAssetId)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllTransactions(userId: UUID): Flow<List<TransactionEntity>> {
    val _sql: String = "SELECT * from transactions WHERE userId = ? ORDER BY id ASC"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLoanId: Int = getColumnIndexOrThrow(_stmt, "loanId")
        val _columnIndexOfPaymentMethodId: Int = getColumnIndexOrThrow(_stmt, "paymentMethodId")
        val _columnIndexOfPaymentAccountId: Int = getColumnIndexOrThrow(_stmt, "paymentAccountId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpAmount: BigDecimal
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAmount)
          }
          _tmpAmount = BigDecimalConverter.toBigDecimal(_tmp_2) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          val _tmpIsIn: Boolean
          _tmpIsIn = _stmt.getLong(_columnIndexOfIsIn).toInt() != 0
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(_columnIndexOfCategoryId))
          }
          val _tmpLabel: String?
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpLoanId: UUID?
          if (_stmt.isNull(_columnIndexOfLoanId)) {
            _tmpLoanId = null
          } else {
            _tmpLoanId = convertByteToUUID(_stmt.getBlob(_columnIndexOfLoanId))
          }
          val _tmpPaymentMethodId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentMethodId)) {
            _tmpPaymentMethodId = null
          } else {
            _tmpPaymentMethodId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentMethodId))
          }
          val _tmpPaymentAccountId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentAccountId)) {
            _tmpPaymentAccountId = null
          } else {
            _tmpPaymentAccountId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentAccountId))
          }
          val _tmpCreatedAt: Instant
          val _tmp_8: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_8) ?: throw IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = TransactionEntity(_tmpId,_tmpAmount,_tmpIsIn,_tmpUserId,_tmpCategoryId,_tmpLabel,_tmpDescription,_tmpLoanId,_tmpPaymentMethodId,_tmpPaymentAccountId,_tmpCreatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getLatestTransaction(userId: UUID): Flow<TransactionEntity?> {
    val _sql: String = "SELECT * from transactions WHERE userId = ? ORDER BY createdAt DESC LIMIT 1"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLoanId: Int = getColumnIndexOrThrow(_stmt, "loanId")
        val _columnIndexOfPaymentMethodId: Int = getColumnIndexOrThrow(_stmt, "paymentMethodId")
        val _columnIndexOfPaymentAccountId: Int = getColumnIndexOrThrow(_stmt, "paymentAccountId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: TransactionEntity?
        if (_stmt.step()) {
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpAmount: BigDecimal
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAmount)
          }
          _tmpAmount = BigDecimalConverter.toBigDecimal(_tmp_2) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          val _tmpIsIn: Boolean
          _tmpIsIn = _stmt.getLong(_columnIndexOfIsIn).toInt() != 0
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(_columnIndexOfCategoryId))
          }
          val _tmpLabel: String?
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpLoanId: UUID?
          if (_stmt.isNull(_columnIndexOfLoanId)) {
            _tmpLoanId = null
          } else {
            _tmpLoanId = convertByteToUUID(_stmt.getBlob(_columnIndexOfLoanId))
          }
          val _tmpPaymentMethodId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentMethodId)) {
            _tmpPaymentMethodId = null
          } else {
            _tmpPaymentMethodId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentMethodId))
          }
          val _tmpPaymentAccountId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentAccountId)) {
            _tmpPaymentAccountId = null
          } else {
            _tmpPaymentAccountId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentAccountId))
          }
          val _tmpCreatedAt: Instant
          val _tmp_8: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_8) ?: throw IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _result = TransactionEntity(_tmpId, _tmpAmount, _tmpIsIn, _tmpUserId, _tmpCategoryId, _tmpLabel, _tmpDescription, _tmpLoanId, _tmpPaymentMethodId, _tmpPaymentAccountId, _tmpCreatedAt)
        } else {
          _result = null
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getLatestTransactions(userId: UUID, limit: Int): Flow<List<TransactionEntity>> {
    val _sql: String = "SELECT * from transactions WHERE userId = ? ORDER BY createdAt DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLoanId: Int = getColumnIndexOrThrow(_stmt, "loanId")
        val _columnIndexOfPaymentMethodId: Int = getColumnIndexOrThrow(_stmt, "paymentMethodId")
        val _columnIndexOfPaymentAccountId: Int = getColumnIndexOrThrow(_stmt, "paymentAccountId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpAmount: BigDecimal
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAmount)
          }
          _tmpAmount = BigDecimalConverter.toBigDecimal(_tmp_2) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          val _tmpIsIn: Boolean
          _tmpIsIn = _stmt.getLong(_columnIndexOfIsIn).toInt() != 0
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(_columnIndexOfCategoryId))
          }
          val _tmpLabel: String?
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpLoanId: UUID?
          if (_stmt.isNull(_columnIndexOfLoanId)) {
            _tmpLoanId = null
          } else {
            _tmpLoanId = convertByteToUUID(_stmt.getBlob(_columnIndexOfLoanId))
          }
          val _tmpPaymentMethodId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentMethodId)) {
            _tmpPaymentMethodId = null
          } else {
            _tmpPaymentMethodId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentMethodId))
          }
          val _tmpPaymentAccountId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentAccountId)) {
            _tmpPaymentAccountId = null
          } else {
            _tmpPaymentAccountId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentAccountId))
          }
          val _tmpCreatedAt: Instant
          val _tmp_8: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_8) ?: throw IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = TransactionEntity(_tmpId,_tmpAmount,_tmpIsIn,_tmpUserId,_tmpCategoryId,_tmpLabel,_tmpDescription,_tmpLoanId,_tmpPaymentMethodId,_tmpPaymentAccountId,_tmpCreatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getLatestNonLoanTransactions(userId: UUID, limit: Int): Flow<List<TransactionEntity>> {
    val _sql: String = "SELECT * from transactions WHERE userId = ? AND loanId IS NULL ORDER BY createdAt DESC LIMIT ?"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        _argIndex = 2
        _stmt.bindLong(_argIndex, limit.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLoanId: Int = getColumnIndexOrThrow(_stmt, "loanId")
        val _columnIndexOfPaymentMethodId: Int = getColumnIndexOrThrow(_stmt, "paymentMethodId")
        val _columnIndexOfPaymentAccountId: Int = getColumnIndexOrThrow(_stmt, "paymentAccountId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpAmount: BigDecimal
          val _tmp_2: String?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getText(_columnIndexOfAmount)
          }
          _tmpAmount = BigDecimalConverter.toBigDecimal(_tmp_2) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          val _tmpIsIn: Boolean
          _tmpIsIn = _stmt.getLong(_columnIndexOfIsIn).toInt() != 0
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(_columnIndexOfCategoryId))
          }
          val _tmpLabel: String?
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpLoanId: UUID?
          if (_stmt.isNull(_columnIndexOfLoanId)) {
            _tmpLoanId = null
          } else {
            _tmpLoanId = convertByteToUUID(_stmt.getBlob(_columnIndexOfLoanId))
          }
          val _tmpPaymentMethodId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentMethodId)) {
            _tmpPaymentMethodId = null
          } else {
            _tmpPaymentMethodId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentMethodId))
          }
          val _tmpPaymentAccountId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentAccountId)) {
            _tmpPaymentAccountId = null
          } else {
            _tmpPaymentAccountId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentAccountId))
          }
          val _tmpCreatedAt: Instant
          val _tmp_8: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_8 = null
          } else {
            _tmp_8 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_8) ?: throw IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = TransactionEntity(_tmpId,_tmpAmount,_tmpIsIn,_tmpUserId,_tmpCategoryId,_tmpLabel,_tmpDescription,_tmpLoanId,_tmpPaymentMethodId,_tmpPaymentAccountId,_tmpCreatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getTransactionsAmounts(userId: UUID): Flow<List<BigDecimal>> {
    val _sql: String = "SELECT amount from transactions WHERE userId = ?"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _result: MutableList<BigDecimal> = mutableListOf()
        while (_stmt.step()) {
          val _item: BigDecimal
          val _tmp_1: String?
          if (_stmt.isNull(0)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(0)
          }
          _item = BigDecimalConverter.toBigDecimal(_tmp_1) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getIncomeAmounts(userId: UUID, loanTxCfg: LoanTxCfg): Flow<List<BigDecimal>> {
    val _sql: String = "SELECT amount from transactions WHERE userId = ? AND isIn = 1 AND (\n        (? = 'SHOWN') OR \n        (? = 'HIDDEN' AND loanId IS NULL) OR \n        (? = 'ONLY_LOANS' AND loanId IS NOT NULL)\n    )\n        "
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        _argIndex = 2
        val _tmp_1: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_1)
        _argIndex = 3
        val _tmp_2: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_2)
        _argIndex = 4
        val _tmp_3: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_3)
        val _result: MutableList<BigDecimal> = mutableListOf()
        while (_stmt.step()) {
          val _item: BigDecimal
          val _tmp_4: String?
          if (_stmt.isNull(0)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(0)
          }
          _item = BigDecimalConverter.toBigDecimal(_tmp_4) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getIncomeAmountsBetween(
    userId: UUID,
    start: Long,
    end: Long,
    loanTxCfg: LoanTxCfg,
    createdAtOffset: Long,
  ): Flow<List<BigDecimal>> {
    val _sql: String = "SELECT amount from transactions WHERE userId = ? AND isIn = 1 AND (createdAt + ?) BETWEEN ? AND ? AND (\n        (? = 'SHOWN') OR \n        (? = 'HIDDEN' AND loanId IS NULL) OR \n        (? = 'ONLY_LOANS' AND loanId IS NOT NULL)\n    )"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        _argIndex = 2
        _stmt.bindLong(_argIndex, createdAtOffset)
        _argIndex = 3
        _stmt.bindLong(_argIndex, start)
        _argIndex = 4
        _stmt.bindLong(_argIndex, end)
        _argIndex = 5
        val _tmp_1: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_1)
        _argIndex = 6
        val _tmp_2: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_2)
        _argIndex = 7
        val _tmp_3: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_3)
        val _result: MutableList<BigDecimal> = mutableListOf()
        while (_stmt.step()) {
          val _item: BigDecimal
          val _tmp_4: String?
          if (_stmt.isNull(0)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(0)
          }
          _item = BigDecimalConverter.toBigDecimal(_tmp_4) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getExpenseAmounts(userId: UUID, loanTxCfg: LoanTxCfg): Flow<List<BigDecimal>> {
    val _sql: String = "SELECT amount from transactions WHERE userId = ? AND isIn = 0  AND (\n        (? = 'SHOWN') OR \n        (? = 'HIDDEN' AND loanId IS NULL) OR \n        (? = 'ONLY_LOANS' AND loanId IS NOT NULL)\n    )"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        _argIndex = 2
        val _tmp_1: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_1)
        _argIndex = 3
        val _tmp_2: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_2)
        _argIndex = 4
        val _tmp_3: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_3)
        val _result: MutableList<BigDecimal> = mutableListOf()
        while (_stmt.step()) {
          val _item: BigDecimal
          val _tmp_4: String?
          if (_stmt.isNull(0)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(0)
          }
          _item = BigDecimalConverter.toBigDecimal(_tmp_4) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getExpenseAmountsBetween(
    userId: UUID,
    start: Long,
    end: Long,
    loanTxCfg: LoanTxCfg,
    createdAtOffset: Long,
  ): Flow<List<BigDecimal>> {
    val _sql: String = "SELECT amount from transactions WHERE userId = ? AND isIn = 0 AND (createdAt + ?) BETWEEN ? AND ? AND (\n        (? = 'SHOWN') OR \n        (? = 'HIDDEN' AND loanId IS NULL) OR \n        (? = 'ONLY_LOANS' AND loanId IS NOT NULL)\n    )"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        _argIndex = 2
        _stmt.bindLong(_argIndex, createdAtOffset)
        _argIndex = 3
        _stmt.bindLong(_argIndex, start)
        _argIndex = 4
        _stmt.bindLong(_argIndex, end)
        _argIndex = 5
        val _tmp_1: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_1)
        _argIndex = 6
        val _tmp_2: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_2)
        _argIndex = 7
        val _tmp_3: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_3)
        val _result: MutableList<BigDecimal> = mutableListOf()
        while (_stmt.step()) {
          val _item: BigDecimal
          val _tmp_4: String?
          if (_stmt.isNull(0)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(0)
          }
          _item = BigDecimalConverter.toBigDecimal(_tmp_4) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getTransactionsAmountsBetween(
    userId: UUID,
    start: Long,
    end: Long,
    loanTxCfg: LoanTxCfg,
    createdAtOffset: Long,
  ): Flow<List<BigDecimal>> {
    val _sql: String = "SELECT amount from transactions WHERE userId = ? AND (createdAt + ?) BETWEEN ? AND ? AND (\n        (? = 'SHOWN') OR \n        (? = 'HIDDEN' AND loanId IS NULL) OR \n        (? = 'ONLY_LOANS' AND loanId IS NOT NULL)\n    )"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        _argIndex = 2
        _stmt.bindLong(_argIndex, createdAtOffset)
        _argIndex = 3
        _stmt.bindLong(_argIndex, start)
        _argIndex = 4
        _stmt.bindLong(_argIndex, end)
        _argIndex = 5
        val _tmp_1: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_1)
        _argIndex = 6
        val _tmp_2: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_2)
        _argIndex = 7
        val _tmp_3: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_3)
        val _result: MutableList<BigDecimal> = mutableListOf()
        while (_stmt.step()) {
          val _item: BigDecimal
          val _tmp_4: String?
          if (_stmt.isNull(0)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(0)
          }
          _item = BigDecimalConverter.toBigDecimal(_tmp_4) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getCategorizedExpenseAmountsBetween(
    userId: UUID,
    start: Long,
    end: Long,
    loanTxCfg: LoanTxCfg,
    createdAtOffset: Long,
  ): Flow<List<CategorizedTransaction>> {
    val _sql: String = "\n        SELECT categoryId, sum(amount) as amount, CASE WHEN loanId IS NOT NULL THEN 1 ELSE 0 END as isLoan\n            from transactions WHERE \n            userId = ? AND \n            isIn = 0 AND \n            (createdAt + ?) BETWEEN ? AND ? AND \n            (\n                (? = 'SHOWN') OR \n                (? = 'HIDDEN' AND loanId IS NULL) OR \n                (? = 'ONLY_LOANS' AND loanId IS NOT NULL)\n            ) \n            group by categoryId, isLoan\n    "
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        _argIndex = 2
        _stmt.bindLong(_argIndex, createdAtOffset)
        _argIndex = 3
        _stmt.bindLong(_argIndex, start)
        _argIndex = 4
        _stmt.bindLong(_argIndex, end)
        _argIndex = 5
        val _tmp_1: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_1)
        _argIndex = 6
        val _tmp_2: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_2)
        _argIndex = 7
        val _tmp_3: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_3)
        val _result: MutableList<CategorizedTransaction> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategorizedTransaction
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(0)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(0))
          }
          val _tmpAmount: BigDecimal
          val _tmp_5: String?
          if (_stmt.isNull(1)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(1)
          }
          _tmpAmount = BigDecimalConverter.toBigDecimal(_tmp_5) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          val _tmpIsLoan: Boolean
          _tmpIsLoan = _stmt.getLong(2).toInt() != 0
          _item = CategorizedTransaction(_tmpCategoryId,_tmpIsLoan,_tmpAmount)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getCategorizedIncomeAmountsBetween(
    userId: UUID,
    start: Long,
    end: Long,
    loanTxCfg: LoanTxCfg,
    createdAtOffset: Long,
  ): Flow<List<CategorizedTransaction>> {
    val _sql: String = "\n        SELECT categoryId, sum(amount) as amount, CASE WHEN loanId IS NOT NULL THEN 1 ELSE 0 END as isLoan\n            from transactions WHERE \n            userId = ? AND \n            isIn = 1 AND \n            (createdAt + ?) BETWEEN ? AND ? AND \n            (\n                (? = 'SHOWN') OR \n                (? = 'HIDDEN' AND loanId IS NULL) OR \n                (? = 'ONLY_LOANS' AND loanId IS NOT NULL)\n            ) \n            group by categoryId, isLoan\n    "
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        _argIndex = 2
        _stmt.bindLong(_argIndex, createdAtOffset)
        _argIndex = 3
        _stmt.bindLong(_argIndex, start)
        _argIndex = 4
        _stmt.bindLong(_argIndex, end)
        _argIndex = 5
        val _tmp_1: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_1)
        _argIndex = 6
        val _tmp_2: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_2)
        _argIndex = 7
        val _tmp_3: String = loanTxCfgToString(loanTxCfg)
        _stmt.bindText(_argIndex, _tmp_3)
        val _result: MutableList<CategorizedTransaction> = mutableListOf()
        while (_stmt.step()) {
          val _item: CategorizedTransaction
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(0)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(0))
          }
          val _tmpAmount: BigDecimal
          val _tmp_5: String?
          if (_stmt.isNull(1)) {
            _tmp_5 = null
          } else {
            _tmp_5 = _stmt.getText(1)
          }
          _tmpAmount = BigDecimalConverter.toBigDecimal(_tmp_5) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          val _tmpIsLoan: Boolean
          _tmpIsLoan = _stmt.getLong(2).toInt() != 0
          _item = CategorizedTransaction(_tmpCategoryId,_tmpIsLoan,_tmpAmount)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun count(userId: UUID): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) from transactions WHERE userId = ?"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _result: Int
        if (_stmt.step()) {
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(0).toInt()
          _result = _tmp_1
        } else {
          _result = 0
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun countAll(): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) from transactions"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getExcludedAssets(transactionId: UUID, assetIds: List<UUID>): Flow<List<TransactionAssetCrossRef>> {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("SELECT * FROM TransactionAssetCrossRef WHERE assetId not in (")
    val _inputSize: Int = assetIds.size
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    _stringBuilder.append(" AND ")
    _stringBuilder.append("transactionId")
    _stringBuilder.append(" = ")
    _stringBuilder.append("?")
    val _sql: String = _stringBuilder.toString()
    return createFlow(__db, false, arrayOf("TransactionAssetCrossRef")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        for (_item: UUID in assetIds) {
          _stmt.bindBlob(_argIndex, convertUUIDToByte(_item))
          _argIndex++
        }
        _argIndex = _inputSize + 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(transactionId))
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transactionId")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _result: MutableList<TransactionAssetCrossRef> = mutableListOf()
        while (_stmt.step()) {
          val _item_1: TransactionAssetCrossRef
          val _tmpTransactionId: UUID
          _tmpTransactionId = convertByteToUUID(_stmt.getBlob(_columnIndexOfTransactionId))
          val _tmpAssetId: UUID
          _tmpAssetId = convertByteToUUID(_stmt.getBlob(_columnIndexOfAssetId))
          _item_1 = TransactionAssetCrossRef(_tmpTransactionId,_tmpAssetId)
          _result.add(_item_1)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getPaymentAccountMethodUsageCount(paymentAccountId: UUID, paymentMethodId: UUID): Flow<Int> {
    val _sql: String = "SELECT COUNT(*) FROM transactions WHERE paymentAccountId = ? AND paymentMethodId = ?"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(paymentAccountId))
        _argIndex = 2
        _stmt.bindBlob(_argIndex, convertUUIDToByte(paymentMethodId))
        val _result: Int
        if (_stmt.step()) {
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(0).toInt()
          _result = _tmp_2
        } else {
          _result = 0
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllTransactionsList(): Flow<List<TransactionEntity>> {
    val _sql: String = "SELECT * from transactions"
    return createFlow(__db, false, arrayOf("transactions")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfAmount: Int = getColumnIndexOrThrow(_stmt, "amount")
        val _columnIndexOfIsIn: Int = getColumnIndexOrThrow(_stmt, "isIn")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _columnIndexOfCategoryId: Int = getColumnIndexOrThrow(_stmt, "categoryId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfLoanId: Int = getColumnIndexOrThrow(_stmt, "loanId")
        val _columnIndexOfPaymentMethodId: Int = getColumnIndexOrThrow(_stmt, "paymentMethodId")
        val _columnIndexOfPaymentAccountId: Int = getColumnIndexOrThrow(_stmt, "paymentAccountId")
        val _columnIndexOfCreatedAt: Int = getColumnIndexOrThrow(_stmt, "createdAt")
        val _result: MutableList<TransactionEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpAmount: BigDecimal
          val _tmp_1: String?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getText(_columnIndexOfAmount)
          }
          _tmpAmount = BigDecimalConverter.toBigDecimal(_tmp_1) ?: throw IllegalStateException("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          val _tmpIsIn: Boolean
          _tmpIsIn = _stmt.getLong(_columnIndexOfIsIn).toInt() != 0
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(_columnIndexOfCategoryId))
          }
          val _tmpLabel: String?
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpLoanId: UUID?
          if (_stmt.isNull(_columnIndexOfLoanId)) {
            _tmpLoanId = null
          } else {
            _tmpLoanId = convertByteToUUID(_stmt.getBlob(_columnIndexOfLoanId))
          }
          val _tmpPaymentMethodId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentMethodId)) {
            _tmpPaymentMethodId = null
          } else {
            _tmpPaymentMethodId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentMethodId))
          }
          val _tmpPaymentAccountId: UUID?
          if (_stmt.isNull(_columnIndexOfPaymentAccountId)) {
            _tmpPaymentAccountId = null
          } else {
            _tmpPaymentAccountId = convertByteToUUID(_stmt.getBlob(_columnIndexOfPaymentAccountId))
          }
          val _tmpCreatedAt: Instant
          val _tmp_7: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          _tmpCreatedAt = InstantConverter.toDate(_tmp_7) ?: throw IllegalStateException("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          _item = TransactionEntity(_tmpId,_tmpAmount,_tmpIsIn,_tmpUserId,_tmpCategoryId,_tmpLabel,_tmpDescription,_tmpLoanId,_tmpPaymentMethodId,_tmpPaymentAccountId,_tmpCreatedAt)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun getAllTransactionAssetCrossRefs(): Flow<List<TransactionAssetCrossRef>> {
    val _sql: String = "SELECT * from transactionassetcrossref"
    return createFlow(__db, false, arrayOf("transactionassetcrossref")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfTransactionId: Int = getColumnIndexOrThrow(_stmt, "transactionId")
        val _columnIndexOfAssetId: Int = getColumnIndexOrThrow(_stmt, "assetId")
        val _result: MutableList<TransactionAssetCrossRef> = mutableListOf()
        while (_stmt.step()) {
          val _item: TransactionAssetCrossRef
          val _tmpTransactionId: UUID
          _tmpTransactionId = convertByteToUUID(_stmt.getBlob(_columnIndexOfTransactionId))
          val _tmpAssetId: UUID
          _tmpAssetId = convertByteToUUID(_stmt.getBlob(_columnIndexOfAssetId))
          _item = TransactionAssetCrossRef(_tmpTransactionId,_tmpAssetId)
          _result.add(_item)
        }
        return@createFlow _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun deleteAll(userId: UUID): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE from transactions where userId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun insertAsset(transactionId: UUID, assetId: UUID): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "INSERT INTO TransactionAssetCrossRef (assetId, transactionId) VALUES (?, ?)"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindBlob(_argIndex, convertUUIDToByte(assetId))
      _argIndex = 2
      _stmt.bindBlob(_argIndex, convertUUIDToByte(transactionId))
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  private fun loanTxCfgToString(_value: LoanTxCfg): String {
    val _tmp: String
    _tmp = when (_value) {
      LoanTxCfg.SHOWN -> "SHOWN"
      LoanTxCfg.HIDDEN -> "HIDDEN"
      LoanTxCfg.ONLY_LOANS -> "ONLY_LOANS"
    }
    return _tmp
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
