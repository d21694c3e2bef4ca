/*
 * Maps rows of the loan table and of the LoanAndTransaction source to LoanEntity and
 * LoanAndTransaction objects for LoanDao, backed by a RoomDatabase. Writes use three statement
 * adapters that init builds once. Each adapter binds a LoanEntity's fields to numbered
 * placeholders and runs inside performSuspending on a connection from that database. Reads build a
 * SQL string, bind UUID arguments as blobs and return a Flow from createFlow, which runs the query
 * again whenever Room reports a change to the named table. Each run steps through the rows and
 * converts the columns with InstantConverter, BigDecimalConverter and the UUID byte helpers. Calls
 * share nothing except the database and the adapters, and those keep no per-call data.
 */
package com.nortatro.expensetracker.data.loan

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.convertByteToUUID
import androidx.room.util.convertUUIDToByte
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.nortatro.expensetracker.data.BigDecimalConverter
import com.nortatro.expensetracker.data.InstantConverter

import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

import kotlinx.coroutines.flow.Flow

import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "REDUNDANT_PROJECTION")
public class LoanDao_Impl(
  __db: RoomDatabase,
) : LoanDao {
  /**
   * Every method goes through this database. The write methods hand it to performSuspending, and
   * the read methods hand it to createFlow, which both queries and observes it.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused for every insertLoan call. It holds the INSERT text and binds
   * the fields of each entity passed to it.
   */
  private val __insertAdapterOfLoanEntity: EntityInsertAdapter<LoanEntity>

  /**
   * Used by deleteLoan. It binds only the entity's id, so the other fields of the passed entity
   * have no effect on which row is removed.
   */
  private val __deleteAdapterOfLoanEntity: EntityDeleteOrUpdateAdapter<LoanEntity>

  /**
   * Used by updateLoan. It finds the row by id and overwrites all eight columns with the entity's
   * values.
   */
  private val __updateAdapterOfLoanEntity: EntityDeleteOrUpdateAdapter<LoanEntity>
  /**
   * The fields are assigned here in declaration order. Each adapter is an anonymous subclass, and
   * Room calls its createQuery and bind when a write method hands it an entity.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfLoanEntity = object : EntityInsertAdapter<LoanEntity>() {
      // With OR ABORT, a constraint violation such as a clashing key fails this statement and
      // undoes its changes. The constraint error is then thrown to insertLoan's caller instead of
      // the row being replaced or skipped.
      protected override fun createQuery(): String =
          "INSERT OR ABORT INTO `loan` (`id`,`expectedDate`,`clientId`,`label`,`description`,`interestRate`,`rejectedDate`,`rejectedReason`) VALUES (?,?,?,?,?,?,?,?)"

      // The placeholder numbers follow the column list in createQuery: 1 id, 2 expectedDate, 3
      // clientId, 4 label, 5 description, 6 interestRate, 7 rejectedDate, 8 rejectedReason. Adding
      // or reordering a column means changing both places together.
      protected override fun bind(statement: SQLiteStatement, entity: LoanEntity) {
        // id is bound without a null check, so LoanEntity.id must hold a value. convertUUIDToByte
        // turns it into bytes stored as a BLOB. Every query here binds its UUID arguments the same
        // way so that they compare equal to the stored values.
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        val _tmpexpectedDate: Instant? = entity.expectedDate
        // InstantConverter.fromDate gives a Long? for storage. A null result, from a null
        // expectedDate or from the converter itself, is stored as SQL NULL.
        val _tmp: Long? = InstantConverter.fromDate(_tmpexpectedDate)
        if (_tmp == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmp)
        }
        // A missing clientId is stored as NULL, and getAllUngroupedLoans selects exactly those
        // rows with clientId is null.
        val _tmpclientId: UUID? = entity.clientId
        if (_tmpclientId == null) {
          statement.bindNull(3)
        } else {
          statement.bindBlob(3, convertUUIDToByte(_tmpclientId))
        }
        // label, description and rejectedReason are bound as TEXT when present and as NULL when
        // absent. An empty string is stored as text, not as NULL.
        val _tmplabel: String? = entity.label
        if (_tmplabel == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmplabel)
        }
        val _tmpdescription: String? = entity.description
        if (_tmpdescription == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpdescription)
        }
        // interestRate is stored as a floating-point value. A null rate stays NULL rather than
        // becoming 0.0, so readers can tell an absent rate from a zero one.
        val _tmpinterestRate: Double? = entity.interestRate
        if (_tmpinterestRate == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpinterestRate)
        }
        val _tmprejectedDate: Instant? = entity.rejectedDate
        // rejectedDate goes through the same converter as expectedDate. A non-null value here is
        // what getIsLoanCancelled counts.
        val _tmp_1: Long? = InstantConverter.fromDate(_tmprejectedDate)
        if (_tmp_1 == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmp_1)
        }
        val _tmprejectedReason: String? = entity.rejectedReason
        if (_tmprejectedReason == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmprejectedReason)
        }
      }
    }
    // The statement deletes by id alone. If no row has that id, nothing is removed and no error is
    // raised.
    this.__deleteAdapterOfLoanEntity = object : EntityDeleteOrUpdateAdapter<LoanEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `loan` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: LoanEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
      }
    }
    this.__updateAdapterOfLoanEntity = object : EntityDeleteOrUpdateAdapter<LoanEntity>() {
      // id appears both in the SET list and in the WHERE clause. bind fills both with the same
      // entity.id, so this statement never changes a row's key. OR ABORT fails the statement if a
      // constraint is violated.
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `loan` SET `id` = ?,`expectedDate` = ?,`clientId` = ?,`label` = ?,`description` = ?,`interestRate` = ?,`rejectedDate` = ?,`rejectedReason` = ? WHERE `id` = ?"

      // Placeholders 1 to 8 use the same order as the insert adapter, so a new column has to be
      // added to both adapters in the same position.
      protected override fun bind(statement: SQLiteStatement, entity: LoanEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        val _tmpexpectedDate: Instant? = entity.expectedDate
        val _tmp: Long? = InstantConverter.fromDate(_tmpexpectedDate)
        if (_tmp == null) {
          statement.bindNull(2)
        } else {
          statement.bindLong(2, _tmp)
        }
        val _tmpclientId: UUID? = entity.clientId
        if (_tmpclientId == null) {
          statement.bindNull(3)
        } else {
          statement.bindBlob(3, convertUUIDToByte(_tmpclientId))
        }
        val _tmplabel: String? = entity.label
        if (_tmplabel == null) {
          statement.bindNull(4)
        } else {
          statement.bindText(4, _tmplabel)
        }
        val _tmpdescription: String? = entity.description
        if (_tmpdescription == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpdescription)
        }
        val _tmpinterestRate: Double? = entity.interestRate
        if (_tmpinterestRate == null) {
          statement.bindNull(6)
        } else {
          statement.bindDouble(6, _tmpinterestRate)
        }
        val _tmprejectedDate: Instant? = entity.rejectedDate
        val _tmp_1: Long? = InstantConverter.fromDate(_tmprejectedDate)
        if (_tmp_1 == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmp_1)
        }
        val _tmprejectedReason: String? = entity.rejectedReason
        if (_tmprejectedReason == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmprejectedReason)
        }
        // The ninth placeholder is the WHERE id. With entity id X the statement becomes SET id =
        // X, ... WHERE id = X. An entity whose id is not in the table updates zero rows and raises
        // no error.
        statement.bindBlob(9, convertUUIDToByte(entity.id))
      }
    }
  }

  /**
   * performSuspending gets read-only false and in-transaction true. The insert therefore runs on a
   * writable connection inside a transaction, and the coroutine suspends until it ends. Failures
   * such as an OR ABORT conflict are thrown from here.
   */
  public override suspend fun insertLoan(loanEntity: LoanEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfLoanEntity.insert(_connection, loanEntity)
  }

  /**
   * handle reports how many rows were affected, but this method returns Unit. Callers can't tell
   * whether a row was actually deleted.
   */
  public override suspend fun deleteLoan(loanEntity: LoanEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __deleteAdapterOfLoanEntity.handle(_connection, loanEntity)
  }

  /**
   * Uses the same write path as deleteLoan. A loan that isn't stored causes no change and no
   * exception.
   */
  public override suspend fun updateLoan(loanEntity: LoanEntity): Unit = performSuspending(__db,
      false, true) { _connection ->
    __updateAdapterOfLoanEntity.handle(_connection, loanEntity)
  }

  /**
   * Emits every LoanAndTransaction row of one user, newest createdAt first. A loan with several
   * transactions therefore appears as several items. Rows with equal createdAt come in no defined
   * order.
   */
  public override fun getAllLoans(userId: UUID): Flow<List<LoanAndTransaction>> {
    // trimMargin strips each line up to and including the leading bar and drops the first and last
    // lines when they are blank, which leaves the SQL text. The column order in the SELECT is what
    // the fixed indexes below depend on.
    val _sql: String = """
        |
        |        SELECT 
        |            loanId, expectedDate, clientId, loanLabel, txLabel,
        |            loanDescription, txDescription, interestRate,
        |            rejectedDate, rejectedReason, txId, amount, 
        |            createdAt, isIn, userId, categoryId
        |        FROM LoanAndTransaction 
        |        WHERE userId = ? 
        |        ORDER BY createdAt DESC
        |    
        """.trimMargin("|")
    // inTransaction is false, and the flow watches LoanAndTransaction. Each time Room signals a
    // change there, the block runs again and emits a fresh list. Every run prepares and closes its
    // own statement.
    return createFlow(__db, false, arrayOf("LoanAndTransaction")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // userId is bound as a UUID blob at placeholder 1. It has to be encoded with
        // convertUUIDToByte, like the stored userId values, or no row would match.
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        // The indexes are fixed positions in the SELECT list, not names looked up at run time: 0
        // is loanId and 15 is categoryId. _columnIndexOfLabel is loanLabel at 3 and
        // _columnIndexOfDescription is loanDescription at 5. Moving a column in the SQL without
        // changing these numbers would silently mix up fields.
        val _columnIndexOfLoanId: Int = 0
        val _columnIndexOfExpectedDate: Int = 1
        val _columnIndexOfClientId: Int = 2
        val _columnIndexOfLabel: Int = 3
        val _columnIndexOfTxLabel: Int = 4
        val _columnIndexOfDescription: Int = 5
        val _columnIndexOfTxDescription: Int = 6
        val _columnIndexOfInterestRate: Int = 7
        val _columnIndexOfRejectedDate: Int = 8
        val _columnIndexOfRejectedReason: Int = 9
        val _columnIndexOfTxId: Int = 10
        val _columnIndexOfAmount: Int = 11
        val _columnIndexOfCreatedAt: Int = 12
        val _columnIndexOfIsIn: Int = 13
        val _columnIndexOfUserId: Int = 14
        val _columnIndexOfCategoryId: Int = 15
        val _result: MutableList<LoanAndTransaction> = mutableListOf()
        // step() returns true while a row is available. When nothing matches, the loop never runs
        // and an empty list is emitted.
        while (_stmt.step()) {
          val _item: LoanAndTransaction
          val _tmpLoanId: UUID
          // loanId, txId and userId are read without an isNull check, so every row is expected to
          // hold all three.
          _tmpLoanId = convertByteToUUID(_stmt.getBlob(_columnIndexOfLoanId))
          val _tmpExpectedDate: Instant?
          val _tmpExpectedDateMillis: Long? = if (_stmt.isNull(_columnIndexOfExpectedDate)) {
            null
          } else {
            _stmt.getLong(_columnIndexOfExpectedDate)
          }
          // A NULL expectedDate becomes a null Long for InstantConverter.toDate, and its result is
          // the Instant? stored on the item.
          _tmpExpectedDate = InstantConverter.toDate(_tmpExpectedDateMillis)
          val _tmpClientId: UUID?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = convertByteToUUID(_stmt.getBlob(_columnIndexOfClientId))
          }
          val _tmpLabel: String?
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          }
          // txLabel and txDescription are read separately from loanLabel and loanDescription, so
          // an item carries both pairs side by side.
          val _tmpTxLabel: String?
          if (_stmt.isNull(_columnIndexOfTxLabel)) {
            _tmpTxLabel = null
          } else {
            _tmpTxLabel = _stmt.getText(_columnIndexOfTxLabel)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpTxDescription: String?
          if (_stmt.isNull(_columnIndexOfTxDescription)) {
            _tmpTxDescription = null
          } else {
            _tmpTxDescription = _stmt.getText(_columnIndexOfTxDescription)
          }
          val _tmpInterestRate: Double?
          if (_stmt.isNull(_columnIndexOfInterestRate)) {
            _tmpInterestRate = null
          } else {
            _tmpInterestRate = _stmt.getDouble(_columnIndexOfInterestRate)
          }
          val _tmpRejectedDate: Instant?
          val _tmpRejectedDateMillis: Long? = if (_stmt.isNull(_columnIndexOfRejectedDate)) {
            null
          } else {
            _stmt.getLong(_columnIndexOfRejectedDate)
          }
          _tmpRejectedDate = InstantConverter.toDate(_tmpRejectedDateMillis)
          val _tmpRejectedReason: String?
          if (_stmt.isNull(_columnIndexOfRejectedReason)) {
            _tmpRejectedReason = null
          } else {
            _tmpRejectedReason = _stmt.getText(_columnIndexOfRejectedReason)
          }
          val _tmpTxId: UUID
          _tmpTxId = convertByteToUUID(_stmt.getBlob(_columnIndexOfTxId))
          val _tmpAmount: BigDecimal
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfAmount)
          }
          val _tmp_1: BigDecimal? = BigDecimalConverter.toBigDecimal(_tmp)
          // amount is non-nullable on LoanAndTransaction. A NULL column, or a null from the
          // converter, makes error() throw IllegalStateException. That ends this run of the query
          // and reaches the Flow's collector.
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          } else {
            _tmpAmount = _tmp_1
          }
          val _tmpCreatedAt: Instant
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmp_3: Instant? = InstantConverter.toDate(_tmp_2)
          // createdAt is treated the same way as amount: a missing value throws instead of
          // producing an item.
          _tmpCreatedAt = if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          } else {
            _tmp_3
          }
          val _tmpIsIn: Boolean
          val _tmp_4: Int
          // isIn is stored as an integer, and any nonzero value means true. For example, 1 or 2
          // gives true and 0 gives false.
          _tmp_4 = _stmt.getLong(_columnIndexOfIsIn).toInt()
          _tmpIsIn = _tmp_4 != 0
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(_columnIndexOfCategoryId))
          }
          // The arguments are passed by name, so their order here may differ from the SELECT order
          // without harm. Only the column indexes are tied to positions.
          _item = LoanAndTransaction(
            loanId = _tmpLoanId,
            expectedDate = _tmpExpectedDate,
            clientId = _tmpClientId,
            loanLabel = _tmpLabel,
            loanDescription = _tmpDescription,
            txLabel = _tmpTxLabel,
            txDescription = _tmpTxDescription,
            interestRate = _tmpInterestRate,
            rejectedDate = _tmpRejectedDate,
            rejectedReason = _tmpRejectedReason,
            txId = _tmpTxId,
            amount = _tmpAmount,
            createdAt = _tmpCreatedAt,
            isIn = _tmpIsIn,
            userId = _tmpUserId,
            categoryId = _tmpCategoryId
          )
          _result.add(_item)
        }
        // The list is the lambda's value and becomes the next emission. The finally block closes
        // the statement whether the mapping finished or threw.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Works like getAllLoans but keeps only the rows of one client of the user. The row mapping is
   * the same.
   */
  public override fun getAllLoansOf(userId: UUID, clientId: UUID): Flow<List<LoanAndTransaction>> {
    val _sql: String = """
        |
        |        SELECT 
        |            loanId, expectedDate, clientId, loanLabel, txLabel,
        |            loanDescription, txDescription, interestRate,
        |            rejectedDate, rejectedReason, txId, amount, 
        |            createdAt, isIn, userId, categoryId
        |        FROM LoanAndTransaction 
        |        WHERE userId = ? AND clientId = ? 
        |        ORDER BY createdAt DESC
        |    
        """.trimMargin("|")
    return createFlow(__db, false, arrayOf("LoanAndTransaction")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        // The second placeholder takes clientId. If a placeholder were left unbound, SQLite would
        // treat it as NULL, the equality would never hold and nothing would match.
        _argIndex = 2
        _stmt.bindBlob(_argIndex, convertUUIDToByte(clientId))
        // These are the same fixed positions as in getAllLoans. All four LoanAndTransaction
        // queries here select the same columns in the same order.
        val _columnIndexOfLoanId: Int = 0
        val _columnIndexOfExpectedDate: Int = 1
        val _columnIndexOfClientId: Int = 2
        val _columnIndexOfLabel: Int = 3
        val _columnIndexOfTxLabel: Int = 4
        val _columnIndexOfDescription: Int = 5
        val _columnIndexOfTxDescription: Int = 6
        val _columnIndexOfInterestRate: Int = 7
        val _columnIndexOfRejectedDate: Int = 8
        val _columnIndexOfRejectedReason: Int = 9
        val _columnIndexOfTxId: Int = 10
        val _columnIndexOfAmount: Int = 11
        val _columnIndexOfCreatedAt: Int = 12
        val _columnIndexOfIsIn: Int = 13
        val _columnIndexOfUserId: Int = 14
        val _columnIndexOfCategoryId: Int = 15
        val _result: MutableList<LoanAndTransaction> = mutableListOf()
        // The loop is the same as in getAllLoans, and each pass builds one item per transaction
        // row of the client's loans.
        while (_stmt.step()) {
          val _item: LoanAndTransaction
          val _tmpLoanId: UUID
          _tmpLoanId = convertByteToUUID(_stmt.getBlob(_columnIndexOfLoanId))
          val _tmpExpectedDate: Instant?
          val _tmpExpectedDateMillis: Long? = if (_stmt.isNull(_columnIndexOfExpectedDate)) {
            null
          } else {
            _stmt.getLong(_columnIndexOfExpectedDate)
          }
          _tmpExpectedDate = InstantConverter.toDate(_tmpExpectedDateMillis)
          val _tmpClientId: UUID?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = convertByteToUUID(_stmt.getBlob(_columnIndexOfClientId))
          }
          val _tmpLabel: String?
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          }
          val _tmpTxLabel: String?
          if (_stmt.isNull(_columnIndexOfTxLabel)) {
            _tmpTxLabel = null
          } else {
            _tmpTxLabel = _stmt.getText(_columnIndexOfTxLabel)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpTxDescription: String?
          if (_stmt.isNull(_columnIndexOfTxDescription)) {
            _tmpTxDescription = null
          } else {
            _tmpTxDescription = _stmt.getText(_columnIndexOfTxDescription)
          }
          val _tmpInterestRate: Double?
          if (_stmt.isNull(_columnIndexOfInterestRate)) {
            _tmpInterestRate = null
          } else {
            _tmpInterestRate = _stmt.getDouble(_columnIndexOfInterestRate)
          }
          val _tmpRejectedDate: Instant?
          val _tmpRejectedDateMillis: Long? = if (_stmt.isNull(_columnIndexOfRejectedDate)) {
            null
          } else {
            _stmt.getLong(_columnIndexOfRejectedDate)
          }
          _tmpRejectedDate = InstantConverter.toDate(_tmpRejectedDateMillis)
          val _tmpRejectedReason: String?
          if (_stmt.isNull(_columnIndexOfRejectedReason)) {
            _tmpRejectedReason = null
          } else {
            _tmpRejectedReason = _stmt.getText(_columnIndexOfRejectedReason)
          }
          val _tmpTxId: UUID
          _tmpTxId = convertByteToUUID(_stmt.getBlob(_columnIndexOfTxId))
          val _tmpAmount: BigDecimal
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfAmount)
          }
          // A malformed or missing amount throws here just as in getAllLoans, so one bad row stops
          // the whole emission for this client.
          val _tmp_1: BigDecimal? = BigDecimalConverter.toBigDecimal(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          } else {
            _tmpAmount = _tmp_1
          }
          val _tmpCreatedAt: Instant
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmp_3: Instant? = InstantConverter.toDate(_tmp_2)
          _tmpCreatedAt = if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          } else {
            _tmp_3
          }
          val _tmpIsIn: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsIn).toInt()
          _tmpIsIn = _tmp_4 != 0
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(_columnIndexOfCategoryId))
          }
          _item = LoanAndTransaction(
            loanId = _tmpLoanId,
            expectedDate = _tmpExpectedDate,
            clientId = _tmpClientId,
            loanLabel = _tmpLabel,
            loanDescription = _tmpDescription,
            txLabel = _tmpTxLabel,
            txDescription = _tmpTxDescription,
            interestRate = _tmpInterestRate,
            rejectedDate = _tmpRejectedDate,
            rejectedReason = _tmpRejectedReason,
            txId = _tmpTxId,
            amount = _tmpAmount,
            createdAt = _tmpCreatedAt,
            isIn = _tmpIsIn,
            userId = _tmpUserId,
            categoryId = _tmpCategoryId
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the user's loan rows that have no client, newest first.
   */
  public override fun getAllUngroupedLoans(userId: UUID): Flow<List<LoanAndTransaction>> {
    // The filter uses clientId is null because in SQL clientId = NULL is never true. It picks rows
    // stored with a null clientId by insertLoan or updateLoan.
    val _sql: String = """
        |
        |        SELECT 
        |            loanId, expectedDate, clientId, loanLabel, txLabel,
        |            loanDescription, txDescription, interestRate,
        |            rejectedDate, rejectedReason, txId, amount, 
        |            createdAt, isIn, userId, categoryId
        |        FROM LoanAndTransaction 
        |        WHERE userId = ? AND clientId is null 
        |        ORDER BY createdAt DESC
        |    
        """.trimMargin("|")
    // The statement pattern and the invalidation source are the same as in getAllLoans.
    return createFlow(__db, false, arrayOf("LoanAndTransaction")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _columnIndexOfLoanId: Int = 0
        val _columnIndexOfExpectedDate: Int = 1
        val _columnIndexOfClientId: Int = 2
        val _columnIndexOfLabel: Int = 3
        val _columnIndexOfTxLabel: Int = 4
        val _columnIndexOfDescription: Int = 5
        val _columnIndexOfTxDescription: Int = 6
        val _columnIndexOfInterestRate: Int = 7
        val _columnIndexOfRejectedDate: Int = 8
        val _columnIndexOfRejectedReason: Int = 9
        val _columnIndexOfTxId: Int = 10
        val _columnIndexOfAmount: Int = 11
        val _columnIndexOfCreatedAt: Int = 12
        val _columnIndexOfIsIn: Int = 13
        val _columnIndexOfUserId: Int = 14
        val _columnIndexOfCategoryId: Int = 15
        val _result: MutableList<LoanAndTransaction> = mutableListOf()
        while (_stmt.step()) {
          val _item: LoanAndTransaction
          val _tmpLoanId: UUID
          _tmpLoanId = convertByteToUUID(_stmt.getBlob(_columnIndexOfLoanId))
          val _tmpExpectedDate: Instant?
          val _tmpExpectedDateMillis: Long? = if (_stmt.isNull(_columnIndexOfExpectedDate)) {
            null
          } else {
            _stmt.getLong(_columnIndexOfExpectedDate)
          }
          _tmpExpectedDate = InstantConverter.toDate(_tmpExpectedDateMillis)
          val _tmpClientId: UUID?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = convertByteToUUID(_stmt.getBlob(_columnIndexOfClientId))
          }
          val _tmpLabel: String?
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          }
          val _tmpTxLabel: String?
          if (_stmt.isNull(_columnIndexOfTxLabel)) {
            _tmpTxLabel = null
          } else {
            _tmpTxLabel = _stmt.getText(_columnIndexOfTxLabel)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpTxDescription: String?
          if (_stmt.isNull(_columnIndexOfTxDescription)) {
            _tmpTxDescription = null
          } else {
            _tmpTxDescription = _stmt.getText(_columnIndexOfTxDescription)
          }
          val _tmpInterestRate: Double?
          if (_stmt.isNull(_columnIndexOfInterestRate)) {
            _tmpInterestRate = null
          } else {
            _tmpInterestRate = _stmt.getDouble(_columnIndexOfInterestRate)
          }
          val _tmpRejectedDate: Instant?
          val _tmpRejectedDateMillis: Long? = if (_stmt.isNull(_columnIndexOfRejectedDate)) {
            null
          } else {
            _stmt.getLong(_columnIndexOfRejectedDate)
          }
          _tmpRejectedDate = InstantConverter.toDate(_tmpRejectedDateMillis)
          val _tmpRejectedReason: String?
          if (_stmt.isNull(_columnIndexOfRejectedReason)) {
            _tmpRejectedReason = null
          } else {
            _tmpRejectedReason = _stmt.getText(_columnIndexOfRejectedReason)
          }
          val _tmpTxId: UUID
          _tmpTxId = convertByteToUUID(_stmt.getBlob(_columnIndexOfTxId))
          val _tmpAmount: BigDecimal
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfAmount)
          }
          val _tmp_1: BigDecimal? = BigDecimalConverter.toBigDecimal(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          } else {
            _tmpAmount = _tmp_1
          }
          val _tmpCreatedAt: Instant
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmp_3: Instant? = InstantConverter.toDate(_tmp_2)
          _tmpCreatedAt = if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          } else {
            _tmp_3
          }
          val _tmpIsIn: Boolean
          val _tmp_4: Int
          // isIn follows the same nonzero-is-true rule as the other view queries.
          _tmp_4 = _stmt.getLong(_columnIndexOfIsIn).toInt()
          _tmpIsIn = _tmp_4 != 0
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(_columnIndexOfCategoryId))
          }
          _item = LoanAndTransaction(
            loanId = _tmpLoanId,
            expectedDate = _tmpExpectedDate,
            clientId = _tmpClientId,
            loanLabel = _tmpLabel,
            loanDescription = _tmpDescription,
            txLabel = _tmpTxLabel,
            txDescription = _tmpTxDescription,
            interestRate = _tmpInterestRate,
            rejectedDate = _tmpRejectedDate,
            rejectedReason = _tmpRejectedReason,
            txId = _tmpTxId,
            amount = _tmpAmount,
            createdAt = _tmpCreatedAt,
            isIn = _tmpIsIn,
            userId = _tmpUserId,
            categoryId = _tmpCategoryId
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Reads the loan table directly and emits the matching LoanEntity, or null when there is none.
   */
  public override fun getLoanById(loanId: UUID): Flow<LoanEntity?> {
    // SELECT * gives the columns in table order, and this code doesn't rely on that order. The
    // indexes below are looked up by name instead.
    val _sql: String = "SELECT * FROM loan WHERE id = ?"
    // This flow watches loan rather than LoanAndTransaction, so it runs again after writes to that
    // table, including those made through the three adapters.
    return createFlow(__db, false, arrayOf("loan")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(loanId))
        // getColumnIndexOrThrow throws if a named column is missing from the result, for example
        // after a schema change that renames it.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExpectedDate: Int = getColumnIndexOrThrow(_stmt, "expectedDate")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfInterestRate: Int = getColumnIndexOrThrow(_stmt, "interestRate")
        val _columnIndexOfRejectedDate: Int = getColumnIndexOrThrow(_stmt, "rejectedDate")
        val _columnIndexOfRejectedReason: Int = getColumnIndexOrThrow(_stmt, "rejectedReason")
        val _result: LoanEntity?
        if (_stmt.step()) {
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpExpectedDate: Instant?
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfExpectedDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfExpectedDate)
          }
          // expectedDate and rejectedDate map back through InstantConverter.toDate, reversing the
          // fromDate step used by the adapters.
          _tmpExpectedDate = InstantConverter.toDate(_tmp)
          val _tmpClientId: UUID?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = convertByteToUUID(_stmt.getBlob(_columnIndexOfClientId))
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
          val _tmpInterestRate: Double?
          if (_stmt.isNull(_columnIndexOfInterestRate)) {
            _tmpInterestRate = null
          } else {
            _tmpInterestRate = _stmt.getDouble(_columnIndexOfInterestRate)
          }
          val _tmpRejectedDate: Instant?
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfRejectedDate)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfRejectedDate)
          }
          _tmpRejectedDate = InstantConverter.toDate(_tmp_1)
          val _tmpRejectedReason: String?
          if (_stmt.isNull(_columnIndexOfRejectedReason)) {
            _tmpRejectedReason = null
          } else {
            _tmpRejectedReason = _stmt.getText(_columnIndexOfRejectedReason)
          }
          _result = LoanEntity(
            id = _tmpId,
            expectedDate = _tmpExpectedDate,
            clientId = _tmpClientId,
            label = _tmpLabel,
            description = _tmpDescription,
            interestRate = _tmpInterestRate,
            rejectedDate = _tmpRejectedDate,
            rejectedReason = _tmpRejectedReason
          )
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits every LoanAndTransaction row of one loan, newest first. An unknown loanId gives an empty
   * list, not null.
   */
  public override fun getLoanDetailById(loanId: UUID): Flow<List<LoanAndTransaction>> {
    val _sql: String = """
        |
        |        SELECT 
        |            loanId, expectedDate, clientId, loanLabel, txLabel,
        |            loanDescription, txDescription, interestRate,
        |            rejectedDate, rejectedReason, txId, amount, 
        |            createdAt, isIn, userId, categoryId
        |        FROM LoanAndTransaction 
        |        WHERE loanId = ? 
        |        ORDER BY createdAt DESC
        |    
        """.trimMargin("|")
    return createFlow(__db, false, arrayOf("LoanAndTransaction")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // loanId is the only filter, so the userId column on each item shows which user the rows
        // belong to.
        _stmt.bindBlob(_argIndex, convertUUIDToByte(loanId))
        val _columnIndexOfLoanId: Int = 0
        val _columnIndexOfExpectedDate: Int = 1
        val _columnIndexOfClientId: Int = 2
        val _columnIndexOfLabel: Int = 3
        val _columnIndexOfTxLabel: Int = 4
        val _columnIndexOfDescription: Int = 5
        val _columnIndexOfTxDescription: Int = 6
        val _columnIndexOfInterestRate: Int = 7
        val _columnIndexOfRejectedDate: Int = 8
        val _columnIndexOfRejectedReason: Int = 9
        val _columnIndexOfTxId: Int = 10
        val _columnIndexOfAmount: Int = 11
        val _columnIndexOfCreatedAt: Int = 12
        val _columnIndexOfIsIn: Int = 13
        val _columnIndexOfUserId: Int = 14
        val _columnIndexOfCategoryId: Int = 15
        val _result: MutableList<LoanAndTransaction> = mutableListOf()
        // Each pass builds one item, so the list holds one entry per row the source has for this
        // loan.
        while (_stmt.step()) {
          val _item: LoanAndTransaction
          val _tmpLoanId: UUID
          _tmpLoanId = convertByteToUUID(_stmt.getBlob(_columnIndexOfLoanId))
          val _tmpExpectedDate: Instant?
          val _tmpExpectedDateMillis: Long? = if (_stmt.isNull(_columnIndexOfExpectedDate)) {
            null
          } else {
            _stmt.getLong(_columnIndexOfExpectedDate)
          }
          _tmpExpectedDate = InstantConverter.toDate(_tmpExpectedDateMillis)
          val _tmpClientId: UUID?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = convertByteToUUID(_stmt.getBlob(_columnIndexOfClientId))
          }
          val _tmpLabel: String?
          if (_stmt.isNull(_columnIndexOfLabel)) {
            _tmpLabel = null
          } else {
            _tmpLabel = _stmt.getText(_columnIndexOfLabel)
          }
          val _tmpTxLabel: String?
          if (_stmt.isNull(_columnIndexOfTxLabel)) {
            _tmpTxLabel = null
          } else {
            _tmpTxLabel = _stmt.getText(_columnIndexOfTxLabel)
          }
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpTxDescription: String?
          if (_stmt.isNull(_columnIndexOfTxDescription)) {
            _tmpTxDescription = null
          } else {
            _tmpTxDescription = _stmt.getText(_columnIndexOfTxDescription)
          }
          val _tmpInterestRate: Double?
          if (_stmt.isNull(_columnIndexOfInterestRate)) {
            _tmpInterestRate = null
          } else {
            _tmpInterestRate = _stmt.getDouble(_columnIndexOfInterestRate)
          }
          val _tmpRejectedDate: Instant?
          val _tmpRejectedDateMillis: Long? = if (_stmt.isNull(_columnIndexOfRejectedDate)) {
            null
          } else {
            _stmt.getLong(_columnIndexOfRejectedDate)
          }
          _tmpRejectedDate = InstantConverter.toDate(_tmpRejectedDateMillis)
          val _tmpRejectedReason: String?
          if (_stmt.isNull(_columnIndexOfRejectedReason)) {
            _tmpRejectedReason = null
          } else {
            _tmpRejectedReason = _stmt.getText(_columnIndexOfRejectedReason)
          }
          val _tmpTxId: UUID
          _tmpTxId = convertByteToUUID(_stmt.getBlob(_columnIndexOfTxId))
          val _tmpAmount: BigDecimal
          val _tmp: String?
          if (_stmt.isNull(_columnIndexOfAmount)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(_columnIndexOfAmount)
          }
          // Same non-null rule for amount: a row with no amount throws and no list is emitted for
          // this run.
          val _tmp_1: BigDecimal? = BigDecimalConverter.toBigDecimal(_tmp)
          if (_tmp_1 == null) {
            error("Expected NON-NULL 'java.math.BigDecimal', but it was NULL.")
          } else {
            _tmpAmount = _tmp_1
          }
          val _tmpCreatedAt: Instant
          val _tmp_2: Long?
          if (_stmt.isNull(_columnIndexOfCreatedAt)) {
            _tmp_2 = null
          } else {
            _tmp_2 = _stmt.getLong(_columnIndexOfCreatedAt)
          }
          val _tmp_3: Instant? = InstantConverter.toDate(_tmp_2)
          _tmpCreatedAt = if (_tmp_3 == null) {
            error("Expected NON-NULL 'java.time.Instant', but it was NULL.")
          } else {
            _tmp_3
          }
          val _tmpIsIn: Boolean
          val _tmp_4: Int
          _tmp_4 = _stmt.getLong(_columnIndexOfIsIn).toInt()
          _tmpIsIn = _tmp_4 != 0
          val _tmpUserId: UUID
          _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          val _tmpCategoryId: UUID?
          if (_stmt.isNull(_columnIndexOfCategoryId)) {
            _tmpCategoryId = null
          } else {
            _tmpCategoryId = convertByteToUUID(_stmt.getBlob(_columnIndexOfCategoryId))
          }
          _item = LoanAndTransaction(
            loanId = _tmpLoanId,
            expectedDate = _tmpExpectedDate,
            clientId = _tmpClientId,
            loanLabel = _tmpLabel,
            loanDescription = _tmpDescription,
            txLabel = _tmpTxLabel,
            txDescription = _tmpTxDescription,
            interestRate = _tmpInterestRate,
            rejectedDate = _tmpRejectedDate,
            rejectedReason = _tmpRejectedReason,
            txId = _tmpTxId,
            amount = _tmpAmount,
            createdAt = _tmpCreatedAt,
            isIn = _tmpIsIn,
            userId = _tmpUserId,
            categoryId = _tmpCategoryId
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits how many loan rows have this id and a non-null rejectedDate. A loan with rejectedDate
   * set gives 1. A loan with rejectedDate NULL, or an id that isn't in loan, gives 0.
   */
  public override fun getIsLoanCancelled(loanId: UUID): Flow<Int> {
    val _sql: String = "SELECT count(*) from loan where id = ? and rejectedDate is not null"
    // This flow watches loan, so setting rejectedDate through updateLoan makes it emit the new
    // count.
    return createFlow(__db, false, arrayOf("loan")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(loanId))
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // count(*) comes back at column 0 as a 64-bit integer, and toInt narrows it.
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
   * Emits how many distinct loans the user has in LoanAndTransaction, and watches that source for
   * changes.
   */
  public override fun count(userId: UUID): Flow<Int> {
    // An aggregate with no GROUP BY always returns exactly one row, so step() is true even for a
    // user with no loans and COUNT supplies the 0. The view has a row per transaction, so each
    // loan is counted once through DISTINCT loanId.
    val _sql: String = "SELECT COUNT(DISTINCT loanId) FROM LoanAndTransaction WHERE userId = ?"
    return createFlow(__db, false, arrayOf("LoanAndTransaction")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The distinct-loan count is read from column 0 and narrowed to Int. For example, two
          // loans with three and one transactions give 2, not 4.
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
   * Emits every loan row for all users. There is no ORDER BY, so SQL defines no list order.
   */
  public override fun getAllLoansList(): Flow<List<LoanEntity>> {
    val _sql: String = "SELECT * FROM loan"
    return createFlow(__db, false, arrayOf("loan")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The columns are found by name, as in getLoanById, so the order of columns in the table
        // doesn't matter here.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfExpectedDate: Int = getColumnIndexOrThrow(_stmt, "expectedDate")
        val _columnIndexOfClientId: Int = getColumnIndexOrThrow(_stmt, "clientId")
        val _columnIndexOfLabel: Int = getColumnIndexOrThrow(_stmt, "label")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfInterestRate: Int = getColumnIndexOrThrow(_stmt, "interestRate")
        val _columnIndexOfRejectedDate: Int = getColumnIndexOrThrow(_stmt, "rejectedDate")
        val _columnIndexOfRejectedReason: Int = getColumnIndexOrThrow(_stmt, "rejectedReason")
        val _result: MutableList<LoanEntity> = mutableListOf()
        // Each row becomes one LoanEntity, and an empty table yields an empty list.
        while (_stmt.step()) {
          val _item: LoanEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpExpectedDate: Instant?
          val _tmp: Long?
          if (_stmt.isNull(_columnIndexOfExpectedDate)) {
            _tmp = null
          } else {
            _tmp = _stmt.getLong(_columnIndexOfExpectedDate)
          }
          _tmpExpectedDate = InstantConverter.toDate(_tmp)
          val _tmpClientId: UUID?
          if (_stmt.isNull(_columnIndexOfClientId)) {
            _tmpClientId = null
          } else {
            _tmpClientId = convertByteToUUID(_stmt.getBlob(_columnIndexOfClientId))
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
          val _tmpInterestRate: Double?
          if (_stmt.isNull(_columnIndexOfInterestRate)) {
            _tmpInterestRate = null
          } else {
            _tmpInterestRate = _stmt.getDouble(_columnIndexOfInterestRate)
          }
          val _tmpRejectedDate: Instant?
          val _tmp_1: Long?
          if (_stmt.isNull(_columnIndexOfRejectedDate)) {
            _tmp_1 = null
          } else {
            _tmp_1 = _stmt.getLong(_columnIndexOfRejectedDate)
          }
          _tmpRejectedDate = InstantConverter.toDate(_tmp_1)
          val _tmpRejectedReason: String?
          if (_stmt.isNull(_columnIndexOfRejectedReason)) {
            _tmpRejectedReason = null
          } else {
            _tmpRejectedReason = _stmt.getText(_columnIndexOfRejectedReason)
          }
          _item = LoanEntity(
            id = _tmpId,
            expectedDate = _tmpExpectedDate,
            clientId = _tmpClientId,
            label = _tmpLabel,
            description = _tmpDescription,
            interestRate = _tmpInterestRate,
            rejectedDate = _tmpRejectedDate,
            rejectedReason = _tmpRejectedReason
          )
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Deletes each loan whose id appears as loanId on at least one transactions row of the user. A
   * loan with no transaction rows is not matched. This statement removes rows from loan only.
   */
  public override suspend fun deleteAll(userId: UUID): Unit = performSuspending(__db, false, true) {
      _connection ->
    val _sql: String = "DELETE FROM loan where id in (select loanId from transactions where userId = ?)"
    // The statement is prepared and closed within this call and is not kept between calls.
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
      // One step() runs the DELETE, and the number of affected rows is not read.
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    /**
     * Returns an empty list. The converters this class uses are reached through direct calls on
     * InstantConverter and BigDecimalConverter, not through instances.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
