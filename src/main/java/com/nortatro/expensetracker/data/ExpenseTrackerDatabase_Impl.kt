package com.nortatro.expensetracker.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read as tableInfoRead
import androidx.room.util.ViewInfo
import androidx.room.util.ViewInfo.Companion.read as viewInfoRead
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.nortatro.expensetracker.data.account.AccountDao
import com.nortatro.expensetracker.data.account.AccountDao_Impl
import com.nortatro.expensetracker.data.asset.AssetDao
import com.nortatro.expensetracker.data.asset.AssetDao_Impl
import com.nortatro.expensetracker.data.category.CategoryDao
import com.nortatro.expensetracker.data.category.CategoryDao_Impl
import com.nortatro.expensetracker.data.client.ClientDao
import com.nortatro.expensetracker.data.client.ClientDao_Impl
import com.nortatro.expensetracker.data.loan.LoanDao
import com.nortatro.expensetracker.data.loan.LoanDao_Impl
import com.nortatro.expensetracker.data.payment.PaymentsDao
import com.nortatro.expensetracker.data.payment.PaymentsDao_Impl
import com.nortatro.expensetracker.data.transaction.TransactionDao
import com.nortatro.expensetracker.data.transaction.TransactionDao_Impl
import javax.annotation.processing.Generated
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName", "RedundantVisibilityModifier", "MemberVisibilityCanBePrivate")
@Generated(
    value = ["androidx.room.RoomProcessor"],
)
public class ExpenseTrackerDatabase_Impl : ExpenseTrackerDatabase() {
  private val _accountDao: Lazy<AccountDao> = lazy {
    AccountDao_Impl(this)
  }

  private val _assetDao: Lazy<AssetDao> = lazy {
    AssetDao_Impl(this)
  }

  private val _categoryDao: Lazy<CategoryDao> = lazy {
    CategoryDao_Impl(this)
  }

  private val _clientDao: Lazy<ClientDao> = lazy {
    ClientDao_Impl(this)
  }

  private val _loanDao: Lazy<LoanDao> = lazy {
    LoanDao_Impl(this)
  }

  private val _transactionDao: Lazy<TransactionDao> = lazy {
    TransactionDao_Impl(this)
  }

  private val _paymentsDao: Lazy<PaymentsDao> = lazy {
    PaymentsDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(4,
        "3821c0f530c6c9a7ff11a3522683b73b", "ec49e1e167f868f9e996dec777756b62") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `account` (`id` BLOB NOT NULL, `name` TEXT NOT NULL, `avatarId` INTEGER NOT NULL, `avatarAssetId` BLOB, `currency` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`avatarAssetId`) REFERENCES `assets`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_account_avatarAssetId` ON `account` (`avatarAssetId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `assets` (`id` BLOB NOT NULL, `fileName` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileExtension` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `uploadedBy` BLOB, `metadata` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`uploadedBy`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_assets_uploadedBy` ON `assets` (`uploadedBy`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `category` (`id` BLOB NOT NULL, `name` TEXT NOT NULL, `color` INTEGER NOT NULL, `userId` BLOB NOT NULL, `isIn` INTEGER NOT NULL, `icon` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_category_userId` ON `category` (`userId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `client` (`id` BLOB NOT NULL, `name` TEXT NOT NULL, `userId` BLOB NOT NULL, `avatarAssetId` BLOB, `info` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`avatarAssetId`) REFERENCES `assets`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_client_userId` ON `client` (`userId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_client_avatarAssetId` ON `client` (`avatarAssetId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `loan` (`id` BLOB NOT NULL, `expectedDate` INTEGER, `clientId` BLOB, `label` TEXT, `description` TEXT, `interestRate` REAL, `rejectedDate` INTEGER, `rejectedReason` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`clientId`) REFERENCES `client`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_loan_clientId` ON `loan` (`clientId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `transactions` (`id` BLOB NOT NULL, `amount` TEXT NOT NULL, `isIn` INTEGER NOT NULL, `userId` BLOB NOT NULL, `categoryId` BLOB, `label` TEXT, `description` TEXT, `loanId` BLOB, `paymentMethodId` BLOB, `paymentAccountId` BLOB, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`categoryId`) REFERENCES `category`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`loanId`) REFERENCES `loan`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`paymentMethodId`) REFERENCES `payment_methods`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`paymentAccountId`) REFERENCES `payment_accounts`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_userId` ON `transactions` (`userId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_categoryId` ON `transactions` (`categoryId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_loanId` ON `transactions` (`loanId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_paymentMethodId` ON `transactions` (`paymentMethodId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_paymentAccountId` ON `transactions` (`paymentAccountId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `TransactionAssetCrossRef` (`transactionId` BLOB NOT NULL, `assetId` BLOB NOT NULL, PRIMARY KEY(`assetId`, `transactionId`), FOREIGN KEY(`assetId`) REFERENCES `assets`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`transactionId`) REFERENCES `transactions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_TransactionAssetCrossRef_assetId` ON `TransactionAssetCrossRef` (`assetId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_TransactionAssetCrossRef_transactionId` ON `TransactionAssetCrossRef` (`transactionId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payment_methods` (`id` BLOB NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `userId` BLOB, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payment_methods_userId` ON `payment_methods` (`userId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `payment_accounts` (`id` BLOB NOT NULL, `name` TEXT NOT NULL, `iconRes` TEXT, `userId` BLOB, PRIMARY KEY(`id`))")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payment_accounts_userId` ON `payment_accounts` (`userId`)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS `PaymentMethodAccountCrossRef` (`methodId` BLOB NOT NULL, `accountId` BLOB NOT NULL, PRIMARY KEY(`methodId`, `accountId`), FOREIGN KEY(`methodId`) REFERENCES `payment_methods`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`accountId`) REFERENCES `payment_accounts`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_PaymentMethodAccountCrossRef_methodId` ON `PaymentMethodAccountCrossRef` (`methodId`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_PaymentMethodAccountCrossRef_accountId` ON `PaymentMethodAccountCrossRef` (`accountId`)")
        connection.execSQL("CREATE VIEW `LoanAndTransaction` AS SELECT \n    loan.id AS loanId, \n    loan.expectedDate, \n    clientId, \n    loan.label as loanLabel, \n    tx.label as txLabel,\n    loan.description as loanDescription,\n    tx.description as txDescription,\n    loan.interestRate,\n    loan.rejectedDate,\n    loan.rejectedReason,\n    amount,\n    tx.createdAt,\n    tx.id as txId,\n    isIn,\n    userId,\n    categoryId\n    FROM transactions tx \n    left join loan on tx.loanId = loan.id\n    where loan.id is not null")
        connection.execSQL("CREATE VIEW `LoanStatus` AS WITH TransactionSums AS (\n        SELECT \n            loanId,\n            SUM(CASE WHEN isIn = 1 THEN amount ELSE 0 END) as totalIn,\n            SUM(CASE WHEN isIn = 0 THEN amount ELSE 0 END) as totalOut\n        FROM transactions\n        GROUP BY loanId\n    )\n    SELECT \n        l.loanId,\n        CASE\n            WHEN l.rejectedDate IS NOT NULL THEN 1\n            WHEN COALESCE(ts.totalIn, 0) = COALESCE(ts.totalOut, 0) THEN 1\n            ELSE 0\n        END AS isResolved\n    FROM \n        LoanAndTransaction l\n    LEFT JOIN \n        TransactionSums ts ON l.loanId = ts.loanId")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3821c0f530c6c9a7ff11a3522683b73b')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `account`")
        connection.execSQL("DROP TABLE IF EXISTS `assets`")
        connection.execSQL("DROP TABLE IF EXISTS `category`")
        connection.execSQL("DROP TABLE IF EXISTS `client`")
        connection.execSQL("DROP TABLE IF EXISTS `loan`")
        connection.execSQL("DROP TABLE IF EXISTS `transactions`")
        connection.execSQL("DROP TABLE IF EXISTS `TransactionAssetCrossRef`")
        connection.execSQL("DROP TABLE IF EXISTS `payment_methods`")
        connection.execSQL("DROP TABLE IF EXISTS `payment_accounts`")
        connection.execSQL("DROP TABLE IF EXISTS `PaymentMethodAccountCrossRef`")
        connection.execSQL("DROP VIEW IF EXISTS `LoanAndTransaction`")
        connection.execSQL("DROP VIEW IF EXISTS `LoanStatus`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsAccount: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAccount.put("id", TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("avatarId", TableInfo.Column("avatarId", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("avatarAssetId", TableInfo.Column("avatarAssetId", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("currency", TableInfo.Column("currency", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAccount.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAccount: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysAccount.add(TableInfo.ForeignKey("assets", "NO ACTION", "NO ACTION",
            listOf("avatarAssetId"), listOf("id")))
        val _indicesAccount: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAccount.add(TableInfo.Index("index_account_avatarAssetId", false,
            listOf("avatarAssetId"), listOf("ASC")))
        val _infoAccount: TableInfo = TableInfo("account", _columnsAccount, _foreignKeysAccount,
            _indicesAccount)
        val _existingAccount: TableInfo = tableInfoRead(connection, "account")
        if (!_infoAccount.equals(_existingAccount)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |account(com.nortatro.expensetracker.data.account.AccountEntity).
              | Expected:
              |""".trimMargin() + _infoAccount + """
              |
              | Found:
              |""".trimMargin() + _existingAccount)
        }
        val _columnsAssets: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsAssets.put("id", TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("fileName", TableInfo.Column("fileName", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("filePath", TableInfo.Column("filePath", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("fileExtension", TableInfo.Column("fileExtension", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("mimeType", TableInfo.Column("mimeType", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("fileSize", TableInfo.Column("fileSize", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("uploadedBy", TableInfo.Column("uploadedBy", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("metadata", TableInfo.Column("metadata", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsAssets.put("updatedAt", TableInfo.Column("updatedAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysAssets: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysAssets.add(TableInfo.ForeignKey("account", "NO ACTION", "NO ACTION",
            listOf("uploadedBy"), listOf("id")))
        val _indicesAssets: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesAssets.add(TableInfo.Index("index_assets_uploadedBy", false, listOf("uploadedBy"),
            listOf("ASC")))
        val _infoAssets: TableInfo = TableInfo("assets", _columnsAssets, _foreignKeysAssets,
            _indicesAssets)
        val _existingAssets: TableInfo = tableInfoRead(connection, "assets")
        if (!_infoAssets.equals(_existingAssets)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |assets(com.nortatro.expensetracker.data.asset.Asset).
              | Expected:
              |""".trimMargin() + _infoAssets + """
              |
              | Found:
              |""".trimMargin() + _existingAssets)
        }
        val _columnsCategory: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCategory.put("id", TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategory.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategory.put("color", TableInfo.Column("color", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategory.put("userId", TableInfo.Column("userId", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategory.put("isIn", TableInfo.Column("isIn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategory.put("icon", TableInfo.Column("icon", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCategory.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCategory: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysCategory.add(TableInfo.ForeignKey("account", "NO ACTION", "NO ACTION",
            listOf("userId"), listOf("id")))
        val _indicesCategory: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesCategory.add(TableInfo.Index("index_category_userId", false, listOf("userId"),
            listOf("ASC")))
        val _infoCategory: TableInfo = TableInfo("category", _columnsCategory, _foreignKeysCategory,
            _indicesCategory)
        val _existingCategory: TableInfo = tableInfoRead(connection, "category")
        if (!_infoCategory.equals(_existingCategory)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |category(com.nortatro.expensetracker.data.category.CategoryEntity).
              | Expected:
              |""".trimMargin() + _infoCategory + """
              |
              | Found:
              |""".trimMargin() + _existingCategory)
        }
        val _columnsClient: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsClient.put("id", TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClient.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClient.put("userId", TableInfo.Column("userId", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClient.put("avatarAssetId", TableInfo.Column("avatarAssetId", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsClient.put("info", TableInfo.Column("info", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysClient: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysClient.add(TableInfo.ForeignKey("account", "NO ACTION", "NO ACTION",
            listOf("userId"), listOf("id")))
        _foreignKeysClient.add(TableInfo.ForeignKey("assets", "NO ACTION", "NO ACTION",
            listOf("avatarAssetId"), listOf("id")))
        val _indicesClient: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesClient.add(TableInfo.Index("index_client_userId", false, listOf("userId"),
            listOf("ASC")))
        _indicesClient.add(TableInfo.Index("index_client_avatarAssetId", false,
            listOf("avatarAssetId"), listOf("ASC")))
        val _infoClient: TableInfo = TableInfo("client", _columnsClient, _foreignKeysClient,
            _indicesClient)
        val _existingClient: TableInfo = tableInfoRead(connection, "client")
        if (!_infoClient.equals(_existingClient)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |client(com.nortatro.expensetracker.data.client.ClientEntity).
              | Expected:
              |""".trimMargin() + _infoClient + """
              |
              | Found:
              |""".trimMargin() + _existingClient)
        }
        val _columnsLoan: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsLoan.put("id", TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLoan.put("expectedDate", TableInfo.Column("expectedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLoan.put("clientId", TableInfo.Column("clientId", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLoan.put("label", TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLoan.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLoan.put("interestRate", TableInfo.Column("interestRate", "REAL", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLoan.put("rejectedDate", TableInfo.Column("rejectedDate", "INTEGER", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsLoan.put("rejectedReason", TableInfo.Column("rejectedReason", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysLoan: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysLoan.add(TableInfo.ForeignKey("client", "CASCADE", "NO ACTION",
            listOf("clientId"), listOf("id")))
        val _indicesLoan: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesLoan.add(TableInfo.Index("index_loan_clientId", false, listOf("clientId"),
            listOf("ASC")))
        val _infoLoan: TableInfo = TableInfo("loan", _columnsLoan, _foreignKeysLoan, _indicesLoan)
        val _existingLoan: TableInfo = tableInfoRead(connection, "loan")
        if (!_infoLoan.equals(_existingLoan)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |loan(com.nortatro.expensetracker.data.loan.LoanEntity).
              | Expected:
              |""".trimMargin() + _infoLoan + """
              |
              | Found:
              |""".trimMargin() + _existingLoan)
        }
        val _columnsTransactions: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTransactions.put("id", TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("amount", TableInfo.Column("amount", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("isIn", TableInfo.Column("isIn", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("userId", TableInfo.Column("userId", "BLOB", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("categoryId", TableInfo.Column("categoryId", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("label", TableInfo.Column("label", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("loanId", TableInfo.Column("loanId", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("paymentMethodId", TableInfo.Column("paymentMethodId", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("paymentAccountId", TableInfo.Column("paymentAccountId", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactions.put("createdAt", TableInfo.Column("createdAt", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTransactions: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTransactions.add(TableInfo.ForeignKey("account", "NO ACTION", "NO ACTION",
            listOf("userId"), listOf("id")))
        _foreignKeysTransactions.add(TableInfo.ForeignKey("category", "NO ACTION", "NO ACTION",
            listOf("categoryId"), listOf("id")))
        _foreignKeysTransactions.add(TableInfo.ForeignKey("loan", "CASCADE", "NO ACTION",
            listOf("loanId"), listOf("id")))
        _foreignKeysTransactions.add(TableInfo.ForeignKey("payment_methods", "NO ACTION",
            "NO ACTION", listOf("paymentMethodId"), listOf("id")))
        _foreignKeysTransactions.add(TableInfo.ForeignKey("payment_accounts", "NO ACTION",
            "NO ACTION", listOf("paymentAccountId"), listOf("id")))
        val _indicesTransactions: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTransactions.add(TableInfo.Index("index_transactions_userId", false,
            listOf("userId"), listOf("ASC")))
        _indicesTransactions.add(TableInfo.Index("index_transactions_categoryId", false,
            listOf("categoryId"), listOf("ASC")))
        _indicesTransactions.add(TableInfo.Index("index_transactions_loanId", false,
            listOf("loanId"), listOf("ASC")))
        _indicesTransactions.add(TableInfo.Index("index_transactions_paymentMethodId", false,
            listOf("paymentMethodId"), listOf("ASC")))
        _indicesTransactions.add(TableInfo.Index("index_transactions_paymentAccountId", false,
            listOf("paymentAccountId"), listOf("ASC")))
        val _infoTransactions: TableInfo = TableInfo("transactions", _columnsTransactions,
            _foreignKeysTransactions, _indicesTransactions)
        val _existingTransactions: TableInfo = tableInfoRead(connection, "transactions")
        if (!_infoTransactions.equals(_existingTransactions)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |transactions(com.nortatro.expensetracker.data.transaction.TransactionEntity).
              | Expected:
              |""".trimMargin() + _infoTransactions + """
              |
              | Found:
              |""".trimMargin() + _existingTransactions)
        }
        val _columnsTransactionAssetCrossRef: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsTransactionAssetCrossRef.put("transactionId", TableInfo.Column("transactionId",
            "BLOB", true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsTransactionAssetCrossRef.put("assetId", TableInfo.Column("assetId", "BLOB", true, 1,
            null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysTransactionAssetCrossRef: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysTransactionAssetCrossRef.add(TableInfo.ForeignKey("assets", "CASCADE",
            "NO ACTION", listOf("assetId"), listOf("id")))
        _foreignKeysTransactionAssetCrossRef.add(TableInfo.ForeignKey("transactions", "CASCADE",
            "NO ACTION", listOf("transactionId"), listOf("id")))
        val _indicesTransactionAssetCrossRef: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesTransactionAssetCrossRef.add(TableInfo.Index("index_TransactionAssetCrossRef_assetId",
            false, listOf("assetId"), listOf("ASC")))
        _indicesTransactionAssetCrossRef.add(TableInfo.Index("index_TransactionAssetCrossRef_transactionId",
            false, listOf("transactionId"), listOf("ASC")))
        val _infoTransactionAssetCrossRef: TableInfo = TableInfo("TransactionAssetCrossRef",
            _columnsTransactionAssetCrossRef, _foreignKeysTransactionAssetCrossRef,
            _indicesTransactionAssetCrossRef)
        val _existingTransactionAssetCrossRef: TableInfo = tableInfoRead(connection,
            "TransactionAssetCrossRef")
        if (!_infoTransactionAssetCrossRef.equals(_existingTransactionAssetCrossRef)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |TransactionAssetCrossRef(com.nortatro.expensetracker.data.TransactionAssetCrossRef).
              | Expected:
              |""".trimMargin() + _infoTransactionAssetCrossRef + """
              |
              | Found:
              |""".trimMargin() + _existingTransactionAssetCrossRef)
        }
        val _columnsPaymentMethods: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPaymentMethods.put("id", TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentMethods.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentMethods.put("description", TableInfo.Column("description", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentMethods.put("userId", TableInfo.Column("userId", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPaymentMethods: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPaymentMethods: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPaymentMethods.add(TableInfo.Index("index_payment_methods_userId", false,
            listOf("userId"), listOf("ASC")))
        val _infoPaymentMethods: TableInfo = TableInfo("payment_methods", _columnsPaymentMethods,
            _foreignKeysPaymentMethods, _indicesPaymentMethods)
        val _existingPaymentMethods: TableInfo = tableInfoRead(connection, "payment_methods")
        if (!_infoPaymentMethods.equals(_existingPaymentMethods)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |payment_methods(com.nortatro.expensetracker.data.payment.PaymentMethodEntity).
              | Expected:
              |""".trimMargin() + _infoPaymentMethods + """
              |
              | Found:
              |""".trimMargin() + _existingPaymentMethods)
        }
        val _columnsPaymentAccounts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPaymentAccounts.put("id", TableInfo.Column("id", "BLOB", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentAccounts.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentAccounts.put("iconRes", TableInfo.Column("iconRes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentAccounts.put("userId", TableInfo.Column("userId", "BLOB", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPaymentAccounts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesPaymentAccounts: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPaymentAccounts.add(TableInfo.Index("index_payment_accounts_userId", false,
            listOf("userId"), listOf("ASC")))
        val _infoPaymentAccounts: TableInfo = TableInfo("payment_accounts", _columnsPaymentAccounts,
            _foreignKeysPaymentAccounts, _indicesPaymentAccounts)
        val _existingPaymentAccounts: TableInfo = tableInfoRead(connection, "payment_accounts")
        if (!_infoPaymentAccounts.equals(_existingPaymentAccounts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |payment_accounts(com.nortatro.expensetracker.data.payment.PaymentAccountEntity).
              | Expected:
              |""".trimMargin() + _infoPaymentAccounts + """
              |
              | Found:
              |""".trimMargin() + _existingPaymentAccounts)
        }
        val _columnsPaymentMethodAccountCrossRef: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsPaymentMethodAccountCrossRef.put("methodId", TableInfo.Column("methodId", "BLOB",
            true, 1, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsPaymentMethodAccountCrossRef.put("accountId", TableInfo.Column("accountId", "BLOB",
            true, 2, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysPaymentMethodAccountCrossRef: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysPaymentMethodAccountCrossRef.add(TableInfo.ForeignKey("payment_methods",
            "CASCADE", "NO ACTION", listOf("methodId"), listOf("id")))
        _foreignKeysPaymentMethodAccountCrossRef.add(TableInfo.ForeignKey("payment_accounts",
            "CASCADE", "NO ACTION", listOf("accountId"), listOf("id")))
        val _indicesPaymentMethodAccountCrossRef: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesPaymentMethodAccountCrossRef.add(TableInfo.Index("index_PaymentMethodAccountCrossRef_methodId",
            false, listOf("methodId"), listOf("ASC")))
        _indicesPaymentMethodAccountCrossRef.add(TableInfo.Index("index_PaymentMethodAccountCrossRef_accountId",
            false, listOf("accountId"), listOf("ASC")))
        val _infoPaymentMethodAccountCrossRef: TableInfo = TableInfo("PaymentMethodAccountCrossRef",
            _columnsPaymentMethodAccountCrossRef, _foreignKeysPaymentMethodAccountCrossRef,
            _indicesPaymentMethodAccountCrossRef)
        val _existingPaymentMethodAccountCrossRef: TableInfo = tableInfoRead(connection,
            "PaymentMethodAccountCrossRef")
        if (!_infoPaymentMethodAccountCrossRef.equals(_existingPaymentMethodAccountCrossRef)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |PaymentMethodAccountCrossRef(com.nortatro.expensetracker.data.payment.PaymentMethodAccountCrossRef).
              | Expected:
              |""".trimMargin() + _infoPaymentMethodAccountCrossRef + """
              |
              | Found:
              |""".trimMargin() + _existingPaymentMethodAccountCrossRef)
        }
        val _viewLoanAndTransaction: ViewInfo = ViewInfo("LoanAndTransaction",
            "CREATE VIEW `LoanAndTransaction` AS SELECT \n    loan.id AS loanId, \n    loan.expectedDate, \n    clientId, \n    loan.label as loanLabel, \n    tx.label as txLabel,\n    loan.description as loanDescription,\n    tx.description as txDescription,\n    loan.interestRate,\n    loan.rejectedDate,\n    loan.rejectedReason,\n    amount,\n    tx.createdAt,\n    tx.id as txId,\n    isIn,\n    userId,\n    categoryId\n    FROM transactions tx \n    left join loan on tx.loanId = loan.id\n    where loan.id is not null")
        val _existingLoanAndTransaction: ViewInfo = viewInfoRead(connection, "LoanAndTransaction")
        if (!_viewLoanAndTransaction.equals(_existingLoanAndTransaction)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |LoanAndTransaction(com.nortatro.expensetracker.data.loan.LoanAndTransaction).
              | Expected:
              |""".trimMargin() + _viewLoanAndTransaction + """
              |
              | Found:
              |""".trimMargin() + _existingLoanAndTransaction)
        }
        val _viewLoanStatus: ViewInfo = ViewInfo("LoanStatus",
            "CREATE VIEW `LoanStatus` AS WITH TransactionSums AS (\n        SELECT \n            loanId,\n            SUM(CASE WHEN isIn = 1 THEN amount ELSE 0 END) as totalIn,\n            SUM(CASE WHEN isIn = 0 THEN amount ELSE 0 END) as totalOut\n        FROM transactions\n        GROUP BY loanId\n    )\n    SELECT \n        l.loanId,\n        CASE\n            WHEN l.rejectedDate IS NOT NULL THEN 1\n            WHEN COALESCE(ts.totalIn, 0) = COALESCE(ts.totalOut, 0) THEN 1\n            ELSE 0\n        END AS isResolved\n    FROM \n        LoanAndTransaction l\n    LEFT JOIN \n        TransactionSums ts ON l.loanId = ts.loanId")
        val _existingLoanStatus: ViewInfo = viewInfoRead(connection, "LoanStatus")
        if (!_viewLoanStatus.equals(_existingLoanStatus)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |LoanStatus(com.nortatro.expensetracker.data.loan.LoanStatus).
              | Expected:
              |""".trimMargin() + _viewLoanStatus + """
              |
              | Found:
              |""".trimMargin() + _existingLoanStatus)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    _viewTables.put("loanandtransaction", setOf("transactions", "loan"))
    _viewTables.put("loanstatus", setOf("transactions", "loan"))
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "account", "assets", "category",
        "client", "loan", "transactions", "TransactionAssetCrossRef", "payment_methods",
        "payment_accounts", "PaymentMethodAccountCrossRef")
  }

  public override fun clearAllTables() {
    super.performClear(true, "account", "assets", "category", "client", "loan", "transactions",
        "TransactionAssetCrossRef", "payment_methods", "payment_accounts",
        "PaymentMethodAccountCrossRef")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(AccountDao::class, AccountDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(AssetDao::class, AssetDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(CategoryDao::class, CategoryDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ClientDao::class, ClientDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(LoanDao::class, LoanDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(TransactionDao::class, TransactionDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(PaymentsDao::class, PaymentsDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out
      AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    _autoMigrations.add(ExpenseTrackerDatabase_AutoMigration_1_2_Impl())
    _autoMigrations.add(ExpenseTrackerDatabase_AutoMigration_3_4_Impl())
    return _autoMigrations
  }

  public override fun accountDao(): AccountDao = _accountDao.value

  public override fun assetDao(): AssetDao = _assetDao.value

  public override fun categoryDao(): CategoryDao = _categoryDao.value

  public override fun clientDao(): ClientDao = _clientDao.value

  public override fun loanDao(): LoanDao = _loanDao.value

  public override fun expenseDao(): TransactionDao = _transactionDao.value

  public override fun paymentDao(): PaymentsDao = _paymentsDao.value
}
