/*
 * Stores and reads payment methods, payment accounts and the cross-reference rows that link them
 * many-to-many, on top of a Room database. Each write hands an entity or list to a prebuilt
 * insert, delete or update adapter inside a writable transaction opened by performSuspending. Each
 * read returns a Flow built by createFlow, which runs the query again whenever one of its listed
 * tables changes. The relation reads work in three steps: collect the parent ids into an ArrayMap,
 * fill that map from the junction table with a private fetch helper, then rewind the parent
 * statement and pair each parent row with its list. UUIDs are bound and read as blobs throughout.
 */
package com.nortatro.expensetracker.data.payment

import androidx.collection.ArrayMap
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.ByteArrayWrapper
import androidx.room.util.appendPlaceholders
import androidx.room.util.convertByteToUUID
import androidx.room.util.convertUUIDToByte
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.room.util.recursiveFetchArrayMap
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.SQLiteStatement
import java.util.UUID
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Implements PaymentsDao for one RoomDatabase; the adapters are built once in init and reused by
 * every write call.
 */
@Suppress("CAST_NEVER_SUCCEEDS", "UNCHECKED_CAST", "VIRTUAL_MEMBER_HIDDEN")
public class PaymentsDao_Impl(
  __db: RoomDatabase,
) : PaymentsDao {
  /**
   * The single database that every read and write method goes through, both for connections and
   * for the table-change tracking that createFlow relies on.
   */
  private val __db: RoomDatabase

  /**
   * Supplies the INSERT OR IGNORE SQL and column binding for payment_methods; used by insertMethod
   * and insertMethods.
   */
  private val __insertAdapterOfPaymentMethodEntity: EntityInsertAdapter<PaymentMethodEntity>

  /**
   * Insert adapter for payment_accounts, shared by insertAccount and insertAccounts.
   */
  private val __insertAdapterOfPaymentAccountEntity: EntityInsertAdapter<PaymentAccountEntity>

  /**
   * Insert adapter for the junction rows that link one method id to one account id.
   */
  private val __insertAdapterOfPaymentMethodAccountCrossRef:
      EntityInsertAdapter<PaymentMethodAccountCrossRef>

  /**
   * Deletes a payment_methods row matched by the entity's id only; the other fields of the passed
   * entity are ignored.
   */
  private val __deleteAdapterOfPaymentMethodEntity: EntityDeleteOrUpdateAdapter<PaymentMethodEntity>

  /**
   * Deletes a payment_accounts row matched by id only.
   */
  private val __deleteAdapterOfPaymentAccountEntity: EntityDeleteOrUpdateAdapter<PaymentAccountEntity>

  /**
   * Deletes a junction row, which must match on both methodId and accountId.
   */
  private val __deleteAdapterOfPaymentMethodAccountCrossRef:
      EntityDeleteOrUpdateAdapter<PaymentMethodAccountCrossRef>

  /**
   * Rewrites every column of the payment_methods row whose id equals the entity's id.
   */
  private val __updateAdapterOfPaymentMethodEntity: EntityDeleteOrUpdateAdapter<PaymentMethodEntity>

  /**
   * Rewrites every column of the payment_accounts row whose id equals the entity's id.
   */
  private val __updateAdapterOfPaymentAccountEntity: EntityDeleteOrUpdateAdapter<PaymentAccountEntity>
  /**
   * Each adapter object only supplies SQL text and a bind routine, so it holds no per-call state
   * and can be shared across concurrent calls.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfPaymentMethodEntity = object : EntityInsertAdapter<PaymentMethodEntity>() {
      // OR IGNORE means a row that conflicts with a key or unique constraint is skipped without an
      // error, so inserting an id that already exists leaves the stored row unchanged instead of
      // overwriting it.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `payment_methods` (`id`,`name`,`description`,`userId`) VALUES (?,?,?,?)"

      // Binding positions are 1-based and follow the column list in the SQL: 1 id, 2 name, 3
      // description, 4 userId.
      protected override fun bind(statement: SQLiteStatement, entity: PaymentMethodEntity) {
        // The UUID is turned into a byte array and stored as a blob; the read methods turn it back
        // with convertByteToUUID.
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.name)
        val _tmpDescription: String? = entity.description
        // A null description is bound as SQL NULL, which the readers map back to a null String.
        if (_tmpDescription == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDescription)
        }
        // A method with no userId is stored with a NULL userId; the per-user queries further down
        // still return such rows because they also match userId IS NULL.
        val _tmpUserId: UUID? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(4)
        } else {
          statement.bindBlob(4, convertUUIDToByte(_tmpUserId))
        }
      }
    }
    this.__insertAdapterOfPaymentAccountEntity = object : EntityInsertAdapter<PaymentAccountEntity>() {
      // Same conflict rule as the method insert: an account whose id already exists is skipped,
      // not replaced.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `payment_accounts` (`id`,`name`,`iconRes`,`userId`) VALUES (?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentAccountEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.name)
        // iconRes is nullable and stored as text or NULL.
        val _tmpIconRes: String? = entity.iconRes
        if (_tmpIconRes == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpIconRes)
        }
        // A null userId is stored as NULL, which the per-user account query also matches.
        val _tmpUserId: UUID? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(4)
        } else {
          statement.bindBlob(4, convertUUIDToByte(_tmpUserId))
        }
      }
    }
    this.__insertAdapterOfPaymentMethodAccountCrossRef = object : EntityInsertAdapter<PaymentMethodAccountCrossRef>() {
      // Only the two ids are written; if the pair conflicts with a key or unique constraint, the
      // duplicate link is silently skipped.
      protected override fun createQuery(): String = "INSERT OR IGNORE INTO `PaymentMethodAccountCrossRef` (`methodId`,`accountId`) VALUES (?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentMethodAccountCrossRef) {
        statement.bindBlob(1, convertUUIDToByte(entity.methodId))
        statement.bindBlob(2, convertUUIDToByte(entity.accountId))
      }
    }
    this.__deleteAdapterOfPaymentMethodEntity = object : EntityDeleteOrUpdateAdapter<PaymentMethodEntity>() {
      // If no row has this id the statement changes nothing and no error is raised.
      protected override fun createQuery(): String = "DELETE FROM `payment_methods` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentMethodEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
      }
    }
    this.__deleteAdapterOfPaymentAccountEntity = object : EntityDeleteOrUpdateAdapter<PaymentAccountEntity>() {
      protected override fun createQuery(): String = "DELETE FROM `payment_accounts` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentAccountEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
      }
    }
    this.__deleteAdapterOfPaymentMethodAccountCrossRef = object : EntityDeleteOrUpdateAdapter<PaymentMethodAccountCrossRef>() {
      // Both ids must match, so removing one link leaves the method's other account links in
      // place.
      protected override fun createQuery(): String = "DELETE FROM `PaymentMethodAccountCrossRef` WHERE `methodId` = ? AND `accountId` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentMethodAccountCrossRef) {
        statement.bindBlob(1, convertUUIDToByte(entity.methodId))
        statement.bindBlob(2, convertUUIDToByte(entity.accountId))
      }
    }
    this.__updateAdapterOfPaymentMethodEntity = object : EntityDeleteOrUpdateAdapter<PaymentMethodEntity>() {
      // OR ABORT makes a constraint conflict fail this statement with an error; the trailing WHERE
      // placeholder is bound to the same id as the first SET slot, so the id itself does not
      // change.
      protected override fun createQuery(): String = "UPDATE OR ABORT `payment_methods` SET `id` = ?,`name` = ?,`description` = ?,`userId` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentMethodEntity) {
        // Slots 1 to 4 fill the SET list in the same order as the insert binding.
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.name)
        val _tmpDescription: String? = entity.description
        if (_tmpDescription == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpDescription)
        }
        val _tmpUserId: UUID? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(4)
        } else {
          statement.bindBlob(4, convertUUIDToByte(_tmpUserId))
        }
        // Slot 5 is the WHERE key; with no matching row the update changes nothing.
        statement.bindBlob(5, convertUUIDToByte(entity.id))
      }
    }
    this.__updateAdapterOfPaymentAccountEntity = object : EntityDeleteOrUpdateAdapter<PaymentAccountEntity>() {
      // Same pattern as the method update: slot 5 selects the row and SET rewrites id, name,
      // iconRes and userId.
      protected override fun createQuery(): String = "UPDATE OR ABORT `payment_accounts` SET `id` = ?,`name` = ?,`iconRes` = ?,`userId` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: PaymentAccountEntity) {
        statement.bindBlob(1, convertUUIDToByte(entity.id))
        statement.bindText(2, entity.name)
        val _tmpIconRes: String? = entity.iconRes
        if (_tmpIconRes == null) {
          statement.bindNull(3)
        } else {
          statement.bindText(3, _tmpIconRes)
        }
        val _tmpUserId: UUID? = entity.userId
        if (_tmpUserId == null) {
          statement.bindNull(4)
        } else {
          statement.bindBlob(4, convertUUIDToByte(_tmpUserId))
        }
        // The WHERE slot repeats the entity id bound at slot 1.
        statement.bindBlob(5, convertUUIDToByte(entity.id))
      }
    }
  }

  /**
   * The flags ask performSuspending for a writable connection and a transaction, so the insert
   * commits as one unit or not at all.
   */
  public override suspend fun insertMethod(method: PaymentMethodEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentMethodEntity.insert(_connection, method)
  }

  /**
   * The whole list is inserted in one transaction; rows skipped by OR IGNORE do not stop the rest,
   * but any other failure rolls back every row in the list.
   */
  public override suspend fun insertMethods(methods: List<PaymentMethodEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentMethodEntity.insert(_connection, methods)
  }

  /**
   * Single-account insert, same transaction and conflict rules as insertMethod.
   */
  public override suspend fun insertAccount(account: PaymentAccountEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentAccountEntity.insert(_connection, account)
  }

  /**
   * Batch account insert inside one transaction.
   */
  public override suspend fun insertAccounts(accounts: List<PaymentAccountEntity>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentAccountEntity.insert(_connection, accounts)
  }

  /**
   * Adds one method-to-account link; the relation queries below pick it up on their next emission.
   */
  public override suspend fun insertCrossRef(crossRef: PaymentMethodAccountCrossRef): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentMethodAccountCrossRef.insert(_connection, crossRef)
  }

  /**
   * Batch link insert inside one transaction, for example when one method is attached to several
   * accounts at once.
   */
  public override suspend fun insertCrossRefs(crossRefs: List<PaymentMethodAccountCrossRef>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfPaymentMethodAccountCrossRef.insert(_connection, crossRefs)
  }

  /**
   * Deletes by id only, inside a writable transaction.
   */
  public override suspend fun deleteMethod(method: PaymentMethodEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPaymentMethodEntity.handle(_connection, method)
  }

  /**
   * Deletes the account row by id only.
   */
  public override suspend fun deleteAccount(account: PaymentAccountEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPaymentAccountEntity.handle(_connection, account)
  }

  /**
   * Removes a single method-to-account link, matched on both ids.
   */
  public override suspend fun deleteCrossRef(crossRef: PaymentMethodAccountCrossRef): Unit = performSuspending(__db, false, true) { _connection ->
    __deleteAdapterOfPaymentMethodAccountCrossRef.handle(_connection, crossRef)
  }

  /**
   * Full-row update by id; any nullable field left null in the entity overwrites the stored value
   * with NULL.
   */
  public override suspend fun updateMethod(method: PaymentMethodEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPaymentMethodEntity.handle(_connection, method)
  }

  /**
   * Full-row update of an account by id, with the same NULL overwrite rule.
   */
  public override suspend fun updateAccount(account: PaymentAccountEntity): Unit = performSuspending(__db, false, true) { _connection ->
    __updateAdapterOfPaymentAccountEntity.handle(_connection, account)
  }

  /**
   * Emits every payment method sorted by name, with no user filter.
   */
  public override fun getAllMethods(): Flow<List<PaymentMethodEntity>> {
    val _sql: String = "SELECT * FROM payment_methods ORDER BY name ASC"
    // The false flag runs the query without a transaction, and the table list makes the Flow query
    // again after any write to payment_methods.
    return createFlow(__db, false, arrayOf("payment_methods")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      // The finally block closes the prepared statement even if reading a row throws.
      try {
        // Column positions are looked up by name because SELECT * gives no fixed order; a missing
        // column throws.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _result: MutableList<PaymentMethodEntity> = mutableListOf()
        // step advances to the next row and returns false after the last one, so an empty table
        // yields an empty list.
        while (_stmt.step()) {
          val _item: PaymentMethodEntity
          val _tmpId: UUID
          // id is read as non-null; a row with a NULL id would make the conversion fail.
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          // isNull is checked first so a NULL description becomes null rather than being read as
          // text.
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpUserId: UUID?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          }
          // Arguments follow the constructor order id, name, description, userId.
          _item = PaymentMethodEntity(_tmpId,_tmpName,_tmpDescription,_tmpUserId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the method with this id, or null when no such row exists; it emits again after any
   * change to payment_methods.
   */
  public override fun getMethod(id: UUID): Flow<PaymentMethodEntity?> {
    val _sql: String = "SELECT * FROM payment_methods WHERE id = ?"
    return createFlow(__db, false, arrayOf("payment_methods")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The id is bound as the same blob form the insert adapter writes, so the equality in the
        // WHERE clause matches.
        _stmt.bindBlob(1, convertUUIDToByte(id))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        // step is called once, so at most one row is read; with no row the result is null.
        val _result: PaymentMethodEntity?
        if (_stmt.step()) {
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpUserId: UUID?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          }
          _result = PaymentMethodEntity(_tmpId,_tmpName,_tmpDescription,_tmpUserId)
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
   * Emits every payment account sorted by name, with no user filter.
   */
  public override fun getAllAccounts(): Flow<List<PaymentAccountEntity>> {
    val _sql: String = "SELECT * FROM payment_accounts ORDER BY name ASC"
    // Re-queries after any write to payment_accounts.
    return createFlow(__db, false, arrayOf("payment_accounts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconRes: Int = getColumnIndexOrThrow(_stmt, "iconRes")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _result: MutableList<PaymentAccountEntity> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentAccountEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          // iconRes follows the same isNull check as description does for methods.
          val _tmpIconRes: String?
          if (_stmt.isNull(_columnIndexOfIconRes)) {
            _tmpIconRes = null
          } else {
            _tmpIconRes = _stmt.getText(_columnIndexOfIconRes)
          }
          val _tmpUserId: UUID?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          }
          // Arguments follow id, name, iconRes, userId.
          _item = PaymentAccountEntity(_tmpId,_tmpName,_tmpIconRes,_tmpUserId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits the account with this id or null, again after any change to payment_accounts.
   */
  public override fun getAccount(id: UUID): Flow<PaymentAccountEntity?> {
    val _sql: String = "SELECT * FROM payment_accounts WHERE id = ?"
    return createFlow(__db, false, arrayOf("payment_accounts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindBlob(1, convertUUIDToByte(id))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconRes: Int = getColumnIndexOrThrow(_stmt, "iconRes")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        val _result: PaymentAccountEntity?
        if (_stmt.step()) {
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIconRes: String?
          if (_stmt.isNull(_columnIndexOfIconRes)) {
            _tmpIconRes = null
          } else {
            _tmpIconRes = _stmt.getText(_columnIndexOfIconRes)
          }
          val _tmpUserId: UUID?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          }
          _result = PaymentAccountEntity(_tmpId,_tmpName,_tmpIconRes,_tmpUserId)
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
   * Emits every junction row, in whatever order the table yields them because the query has no
   * ORDER BY.
   */
  public override fun getAllCrossRefs(): Flow<List<PaymentMethodAccountCrossRef>> {
    val _sql: String = "SELECT * FROM paymentmethodaccountcrossref"
    return createFlow(__db, false, arrayOf("paymentmethodaccountcrossref")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfMethodId: Int = getColumnIndexOrThrow(_stmt, "methodId")
        val _columnIndexOfAccountId: Int = getColumnIndexOrThrow(_stmt, "accountId")
        val _result: MutableList<PaymentMethodAccountCrossRef> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentMethodAccountCrossRef
          val _tmpMethodId: UUID
          // Both junction columns are read as non-null UUIDs.
          _tmpMethodId = convertByteToUUID(_stmt.getBlob(_columnIndexOfMethodId))
          val _tmpAccountId: UUID
          _tmpAccountId = convertByteToUUID(_stmt.getBlob(_columnIndexOfAccountId))
          _item = PaymentMethodAccountCrossRef(_tmpMethodId,_tmpAccountId)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one method together with its linked accounts, or null if the id is not found.
   */
  public override fun getMethodWithAccounts(id: UUID): Flow<PaymentMethodWithAccounts?> {
    val _sql: String = "SELECT * FROM payment_methods WHERE id = ?"
    // The true flag runs the parent query and the junction fetch in one transaction so they see
    // the same data, and the Flow re-queries after a change to any of the three tables.
    return createFlow(__db, true, arrayOf("PaymentMethodAccountCrossRef",
        "payment_accounts", "payment_methods")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindBlob(1, convertUUIDToByte(id))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        // Keyed by the raw id bytes; each parent id maps to the list its linked accounts will be
        // appended to.
        val _collectionAccounts: ArrayMap<ByteArrayWrapper, MutableList<PaymentAccountEntity>> = ArrayMap()
        // First pass over the parent rows only collects keys; no entities are built yet.
        while (_stmt.step()) {
          val _tmpKey: ByteArrayWrapper
          // ByteArrayWrapper compares by byte content, which a plain ByteArray key would not, so
          // two reads of the same id land on the same entry.
          _tmpKey = ByteArrayWrapper(_stmt.getBlob(_columnIndexOfId))
          // A repeated id keeps its first list rather than being replaced by an empty one.
          if (!_collectionAccounts.containsKey(_tmpKey)) {
            _collectionAccounts.put(_tmpKey, mutableListOf())
          }
        }
        // reset rewinds the statement, keeping its bound id, so the second pass can read the same
        // rows again.
        _stmt.reset()
        // Fills each list in the map with the accounts linked through the junction table.
        __fetchRelationshippaymentAccountsAscomNortatroExpensetrackerDataPaymentPaymentAccountEntity(_connection,
            _collectionAccounts)
        // Second pass builds the parent entity and attaches its filled list.
        val _result: PaymentMethodWithAccounts?
        if (_stmt.step()) {
          val _tmpMethod: PaymentMethodEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpUserId: UUID?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          }
          _tmpMethod = PaymentMethodEntity(_tmpId,_tmpName,_tmpDescription,_tmpUserId)
          val _tmpAccountsCollection: MutableList<PaymentAccountEntity>
          val _tmpKey_1: ByteArrayWrapper
          // A fresh wrapper of the same bytes equals the key stored in the first pass.
          _tmpKey_1 = ByteArrayWrapper(_stmt.getBlob(_columnIndexOfId))
          // getValue finds the key because the first pass added every id this statement returns; a
          // method with no links gets an empty list.
          _tmpAccountsCollection = _collectionAccounts.getValue(_tmpKey_1)
          _result = PaymentMethodWithAccounts(_tmpMethod,_tmpAccountsCollection)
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
   * Emits every method owned by userId or owned by no one, each with its linked accounts.
   */
  public override fun getAllMethodsWithAccountsStream(userId: UUID): Flow<List<PaymentMethodWithAccounts>> {
    // Example: methods A with userId U, B with NULL userId and C with userId V; passing U returns
    // A and B but not C.
    val _sql: String = "SELECT * FROM payment_methods WHERE userId = ? OR userId IS NULL"
    return createFlow(__db, true, arrayOf("PaymentMethodAccountCrossRef",
        "payment_accounts", "payment_methods")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // The bind index starts at 1, the first placeholder.
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfDescription: Int = getColumnIndexOrThrow(_stmt, "description")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        // One entry per returned method id, to be filled by the junction fetch.
        val _collectionAccounts: ArrayMap<ByteArrayWrapper, MutableList<PaymentAccountEntity>> = ArrayMap()
        // First pass: gather the ids of every matching method.
        while (_stmt.step()) {
          val _tmpKey: ByteArrayWrapper
          _tmpKey = ByteArrayWrapper(_stmt.getBlob(_columnIndexOfId))
          if (!_collectionAccounts.containsKey(_tmpKey)) {
            _collectionAccounts.put(_tmpKey, mutableListOf())
          }
        }
        // Rewind so the same filtered rows can be read again with the userId still bound.
        _stmt.reset()
        // Example: links (A,X), (A,Y) and (B,X) fill the map as A to [X, Y] and B to [X].
        __fetchRelationshippaymentAccountsAscomNortatroExpensetrackerDataPaymentPaymentAccountEntity(_connection,
            _collectionAccounts)
        // Second pass builds one PaymentMethodWithAccounts per row, in the order the rows come
        // back, since the query has no ORDER BY.
        val _result: MutableList<PaymentMethodWithAccounts> = mutableListOf()
        while (_stmt.step()) {
          val _item: PaymentMethodWithAccounts
          val _tmpMethod: PaymentMethodEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpDescription: String?
          if (_stmt.isNull(_columnIndexOfDescription)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(_columnIndexOfDescription)
          }
          val _tmpUserId: UUID?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          }
          _tmpMethod = PaymentMethodEntity(_tmpId,_tmpName,_tmpDescription,_tmpUserId)
          val _tmpAccountsCollection: MutableList<PaymentAccountEntity>
          val _tmpKey_1: ByteArrayWrapper
          _tmpKey_1 = ByteArrayWrapper(_stmt.getBlob(_columnIndexOfId))
          // The key is present for every row read here because the first pass read the same rows.
          _tmpAccountsCollection = _collectionAccounts.getValue(_tmpKey_1)
          _item = PaymentMethodWithAccounts(_tmpMethod,_tmpAccountsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Emits one account with the methods linked to it, or null if the id is not found; the mirror of
   * getMethodWithAccounts.
   */
  public override fun getAccountWithMethods(id: UUID): Flow<PaymentAccountWithMethods?> {
    val _sql: String = "SELECT * FROM payment_accounts WHERE id = ?"
    // Runs in a transaction and re-queries after a change to the junction, method or account
    // table.
    return createFlow(__db, true, arrayOf("PaymentMethodAccountCrossRef",
        "payment_methods", "payment_accounts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindBlob(1, convertUUIDToByte(id))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconRes: Int = getColumnIndexOrThrow(_stmt, "iconRes")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        // Keyed by the account id bytes; each list collects that account's linked methods.
        val _collectionMethods: ArrayMap<ByteArrayWrapper, MutableList<PaymentMethodEntity>> = ArrayMap()
        // First pass collects the account id; the WHERE on id means at most one row is expected.
        while (_stmt.step()) {
          val _tmpKey: ByteArrayWrapper
          _tmpKey = ByteArrayWrapper(_stmt.getBlob(_columnIndexOfId))
          if (!_collectionMethods.containsKey(_tmpKey)) {
            _collectionMethods.put(_tmpKey, mutableListOf())
          }
        }
        // Rewind so the row can be read again for the account entity.
        _stmt.reset()
        // Fills the list with methods joined through the junction table.
        __fetchRelationshippaymentMethodsAscomNortatroExpensetrackerDataPaymentPaymentMethodEntity(_connection,
            _collectionMethods)
        val _result: PaymentAccountWithMethods?
        if (_stmt.step()) {
          val _tmpAccount: PaymentAccountEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIconRes: String?
          if (_stmt.isNull(_columnIndexOfIconRes)) {
            _tmpIconRes = null
          } else {
            _tmpIconRes = _stmt.getText(_columnIndexOfIconRes)
          }
          val _tmpUserId: UUID?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          }
          _tmpAccount = PaymentAccountEntity(_tmpId,_tmpName,_tmpIconRes,_tmpUserId)
          val _tmpMethodsCollection: MutableList<PaymentMethodEntity>
          val _tmpKey_1: ByteArrayWrapper
          _tmpKey_1 = ByteArrayWrapper(_stmt.getBlob(_columnIndexOfId))
          // The account's list, empty if it has no links.
          _tmpMethodsCollection = _collectionMethods.getValue(_tmpKey_1)
          _result = PaymentAccountWithMethods(_tmpAccount,_tmpMethodsCollection)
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
   * Emits every account owned by userId or owned by no one, each with its linked methods.
   */
  public override fun getAccountsWithMethods(userId: UUID): Flow<List<PaymentAccountWithMethods>> {
    // Same ownership rule as the method stream: a NULL userId is shared and matches any userId
    // passed in.
    val _sql: String = "SELECT * FROM payment_accounts WHERE userId = ? OR userId IS NULL"
    return createFlow(__db, true, arrayOf("PaymentMethodAccountCrossRef",
        "payment_methods", "payment_accounts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindBlob(_argIndex, convertUUIDToByte(userId))
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfName: Int = getColumnIndexOrThrow(_stmt, "name")
        val _columnIndexOfIconRes: Int = getColumnIndexOrThrow(_stmt, "iconRes")
        val _columnIndexOfUserId: Int = getColumnIndexOrThrow(_stmt, "userId")
        // One entry per returned account id, to be filled with its methods.
        val _collectionMethods: ArrayMap<ByteArrayWrapper, MutableList<PaymentMethodEntity>> = ArrayMap()
        // First pass gathers the ids of every matching account.
        while (_stmt.step()) {
          val _tmpKey: ByteArrayWrapper
          _tmpKey = ByteArrayWrapper(_stmt.getBlob(_columnIndexOfId))
          if (!_collectionMethods.containsKey(_tmpKey)) {
            _collectionMethods.put(_tmpKey, mutableListOf())
          }
        }
        // Rewind for the second pass with the userId still bound.
        _stmt.reset()
        // A method linked to two returned accounts is added to both lists as two separate objects.
        __fetchRelationshippaymentMethodsAscomNortatroExpensetrackerDataPaymentPaymentMethodEntity(_connection,
            _collectionMethods)
        val _result: MutableList<PaymentAccountWithMethods> = mutableListOf()
        // Second pass builds one PaymentAccountWithMethods per row.
        while (_stmt.step()) {
          val _item: PaymentAccountWithMethods
          val _tmpAccount: PaymentAccountEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(_columnIndexOfId))
          val _tmpName: String
          _tmpName = _stmt.getText(_columnIndexOfName)
          val _tmpIconRes: String?
          if (_stmt.isNull(_columnIndexOfIconRes)) {
            _tmpIconRes = null
          } else {
            _tmpIconRes = _stmt.getText(_columnIndexOfIconRes)
          }
          val _tmpUserId: UUID?
          if (_stmt.isNull(_columnIndexOfUserId)) {
            _tmpUserId = null
          } else {
            _tmpUserId = convertByteToUUID(_stmt.getBlob(_columnIndexOfUserId))
          }
          _tmpAccount = PaymentAccountEntity(_tmpId,_tmpName,_tmpIconRes,_tmpUserId)
          val _tmpMethodsCollection: MutableList<PaymentMethodEntity>
          val _tmpKey_1: ByteArrayWrapper
          _tmpKey_1 = ByteArrayWrapper(_stmt.getBlob(_columnIndexOfId))
          // Present for every id the first pass saw.
          _tmpMethodsCollection = _collectionMethods.getValue(_tmpKey_1)
          _item = PaymentAccountWithMethods(_tmpAccount,_tmpMethodsCollection)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Appends to each list in _map every payment account linked to that method id through the
   * junction table; keys not in the junction table keep an empty list.
   */
  private
      fun __fetchRelationshippaymentAccountsAscomNortatroExpensetrackerDataPaymentPaymentAccountEntity(_connection: SQLiteConnection,
      _map: ArrayMap<ByteArrayWrapper, MutableList<PaymentAccountEntity>>) {
    val __mapKeySet: Set<ByteArrayWrapper> = _map.keys
    // With no keys there is nothing to look up, so no query runs.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // A map with more than 999 keys is passed to recursiveFetchArrayMap, which calls this method
    // again on smaller sub-maps and then returns here without running a query of its own.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshippaymentAccountsAscomNortatroExpensetrackerDataPaymentPaymentAccountEntity(_connection,
            _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // The selected columns come back at positions 0 id, 1 name, 2 iconRes, 3 userId and 4 the
    // junction's methodId; the reads below depend on this order.
    _stringBuilder.append("SELECT `payment_accounts`.`id` AS `id`,`payment_accounts`.`name` AS `name`,`payment_accounts`.`iconRes` AS `iconRes`,`payment_accounts`.`userId` AS `userId`,_junction.`methodId` FROM `PaymentMethodAccountCrossRef` AS _junction INNER JOIN `payment_accounts` ON (_junction.`accountId` = `payment_accounts`.`id`) WHERE _junction.`methodId` IN (")
    val _inputSize: Int = __mapKeySet.size
    // Adds one placeholder per key, for example three keys give (?,?,?).
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    // Each key's raw bytes fill one placeholder in key-set order; order does not matter for an IN
    // list.
    for (_item in __mapKeySet) {
      _stmt.bindBlob(_argIndex, _item.array)
      _argIndex++
    }
    try {
      // Position 4 is _junction.methodId, which tells which parent list the joined account belongs
      // to.
      val _itemKeyIndex: Int = 4
      while (_stmt.step()) {
        val _tmpKey: ByteArrayWrapper
        _tmpKey = ByteArrayWrapper(_stmt.getBlob(_itemKeyIndex))
        // Rows whose methodId is not a key in this map are skipped.
        val _tmpRelation: MutableList<PaymentAccountEntity>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: PaymentAccountEntity
          val _tmpId: UUID
          // Positions 0 to 3 are read directly instead of by name, matching the SELECT list above.
          _tmpId = convertByteToUUID(_stmt.getBlob(0))
          val _tmpName: String
          _tmpName = _stmt.getText(1)
          val _tmpIconRes: String?
          if (_stmt.isNull(2)) {
            _tmpIconRes = null
          } else {
            _tmpIconRes = _stmt.getText(2)
          }
          val _tmpUserId: UUID?
          if (_stmt.isNull(3)) {
            _tmpUserId = null
          } else {
            _tmpUserId = convertByteToUUID(_stmt.getBlob(3))
          }
          _item_1 = PaymentAccountEntity(_tmpId,_tmpName,_tmpIconRes,_tmpUserId)
          // An account linked to several methods is built once for each link and added to each
          // method's list.
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * Appends to each list in _map every payment method linked to that account id through the
   * junction table; the mirror of the account fetch.
   */
  private
      fun __fetchRelationshippaymentMethodsAscomNortatroExpensetrackerDataPaymentPaymentMethodEntity(_connection: SQLiteConnection,
      _map: ArrayMap<ByteArrayWrapper, MutableList<PaymentMethodEntity>>) {
    val __mapKeySet: Set<ByteArrayWrapper> = _map.keys
    // Empty key set: no query runs and the map is left unchanged.
    if (__mapKeySet.isEmpty()) {
      return
    }
    // Above 999 keys the work is split into sub-maps by recursiveFetchArrayMap, each handled by a
    // recursive call.
    if (_map.size > 999) {
      recursiveFetchArrayMap(_map, true) { _tmpMap ->
        __fetchRelationshippaymentMethodsAscomNortatroExpensetrackerDataPaymentPaymentMethodEntity(_connection,
            _tmpMap)
      }
      return
    }
    val _stringBuilder: StringBuilder = StringBuilder()
    // Columns come back at positions 0 id, 1 name, 2 description, 3 userId and 4 the junction's
    // accountId.
    _stringBuilder.append("SELECT `payment_methods`.`id` AS `id`,`payment_methods`.`name` AS `name`,`payment_methods`.`description` AS `description`,`payment_methods`.`userId` AS `userId`,_junction.`accountId` FROM `PaymentMethodAccountCrossRef` AS _junction INNER JOIN `payment_methods` ON (_junction.`methodId` = `payment_methods`.`id`) WHERE _junction.`accountId` IN (")
    val _inputSize: Int = __mapKeySet.size
    // One placeholder per account id key.
    appendPlaceholders(_stringBuilder, _inputSize)
    _stringBuilder.append(")")
    val _sql: String = _stringBuilder.toString()
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    var _argIndex: Int = 1
    for (_item in __mapKeySet) {
      _stmt.bindBlob(_argIndex, _item.array)
      _argIndex++
    }
    try {
      // Position 4 is _junction.accountId, which picks the parent account's list.
      val _itemKeyIndex: Int = 4
      while (_stmt.step()) {
        val _tmpKey: ByteArrayWrapper
        _tmpKey = ByteArrayWrapper(_stmt.getBlob(_itemKeyIndex))
        // Rows for account ids outside this map are ignored.
        val _tmpRelation: MutableList<PaymentMethodEntity>? = _map[_tmpKey]
        if (_tmpRelation != null) {
          val _item_1: PaymentMethodEntity
          val _tmpId: UUID
          _tmpId = convertByteToUUID(_stmt.getBlob(0))
          val _tmpName: String
          _tmpName = _stmt.getText(1)
          val _tmpDescription: String?
          if (_stmt.isNull(2)) {
            _tmpDescription = null
          } else {
            _tmpDescription = _stmt.getText(2)
          }
          val _tmpUserId: UUID?
          if (_stmt.isNull(3)) {
            _tmpUserId = null
          } else {
            _tmpUserId = convertByteToUUID(_stmt.getBlob(3))
          }
          _item_1 = PaymentMethodEntity(_tmpId,_tmpName,_tmpDescription,_tmpUserId)
          // Each link produces its own method object in the matching account's list.
          _tmpRelation.add(_item_1)
        }
      }
    } finally {
      _stmt.close()
    }
  }

  /**
   * No type converter classes are needed, because UUID columns are converted inline with
   * convertUUIDToByte and convertByteToUUID.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
