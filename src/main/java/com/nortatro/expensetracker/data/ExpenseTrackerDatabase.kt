/*
 * Declares the Room database of ten entity tables and two views, exposes seven DAO accessors, and
 * keeps one process-wide instance in the companion object. getDatabase builds that instance lazily
 * under the companion's lock and registers the hand-written 2→3 migration, while the automatic
 * steps come from the annotation. closeDatabase closes the instance and clears the reference, so
 * the next getDatabase call builds a new one; both methods share the Instance field and the same
 * lock. The 2→3 migration indexes existing tables, creates the payment method and payment account
 * tables with their link table, and rebuilds transactions with foreign keys to them.
 */
package com.nortatro.expensetracker.data

import android.content.Context
import androidx.room.AutoMigration
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.nortatro.expensetracker.constants.DB_NAME
import com.nortatro.expensetracker.data.account.AccountDao
import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.asset.AssetDao
import com.nortatro.expensetracker.data.category.CategoryDao
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.data.client.ClientDao
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanAndTransaction
import com.nortatro.expensetracker.data.loan.LoanDao
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.data.loan.LoanStatus
import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import com.nortatro.expensetracker.data.payment.PaymentMethodAccountCrossRef
import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.data.payment.PaymentsDao
import com.nortatro.expensetracker.data.transaction.TransactionDao
import com.nortatro.expensetracker.data.transaction.TransactionEntity

/**
 * Version 3 is reached from 1 by the automatic 1→2 step followed by the hand-written 2→3 migration
 * added in getDatabase; the automatic 3→4 step then reaches version 4. Room needs exported schemas
 * to build the automatic steps, so exportSchema must stay true.
 */
@Database(
    entities = [
        TransactionEntity::class,
        CategoryEntity::class,
        LoanEntity::class,
        ClientEntity::class,
        AccountEntity::class,
        Asset::class,
        TransactionAssetCrossRef::class,
        PaymentMethodEntity::class,
        PaymentAccountEntity::class,
        PaymentMethodAccountCrossRef::class,
    ],
    version = 4,
    autoMigrations = [
        AutoMigration(from = 1, to = 2),
        AutoMigration(from = 3, to = 4)
    ],
    views = [LoanAndTransaction::class, LoanStatus::class],
    exportSchema = true
)
/**
 * Converters named at database level apply to every entity, view and DAO in this database, so the
 * column types they handle need no per-entity annotation.
 */
@TypeConverters(InstantConverter::class, BigDecimalConverter::class, CurrencyConverter::class)
abstract class ExpenseTrackerDatabase : RoomDatabase() {
    /**
     * Room generates the bodies of these accessors; callers reach them through the instance from
     * getDatabase, so all DAOs work against that one database.
     */
    abstract fun expenseDao(): TransactionDao
    abstract fun categoryDao(): CategoryDao
    abstract fun loanDao(): LoanDao
    abstract fun clientDao(): ClientDao
    abstract fun accountDao(): AccountDao
    abstract fun assetDao(): AssetDao
    abstract fun paymentDao(): PaymentsDao

    companion object {
        /**
         * Volatile makes a value stored by one thread visible to the unlocked first read in
         * getDatabase on other threads, which the double check relies on.
         */
        @Volatile
        private var Instance: ExpenseTrackerDatabase? = null
        
        // Migration from version 2 to version 3
        private val MigrationFrom2To3 = object : Migration(2, 3) {
            // Every index and new table here uses IF NOT EXISTS, so indices the automatic 1→2 step
            // already created under the same names, such as index_client_userId, are skipped
            // instead of failing. The transactions rebuild has no such guard: CREATE TABLE
            // transactions_new fails if a table of that name is already present.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Create indices on existing tables
                database.execSQL("CREATE INDEX IF NOT EXISTS index_account_avatarAssetId ON account(avatarAssetId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_assets_uploadedBy ON assets(uploadedBy)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_client_userId ON client(userId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_client_avatarAssetId ON client(avatarAssetId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_category_userId ON category(userId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_loan_clientId ON loan(clientId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_TransactionAssetCrossRef_assetId ON TransactionAssetCrossRef(assetId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_TransactionAssetCrossRef_transactionId ON TransactionAssetCrossRef(transactionId)")

                // Create new tables
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS payment_methods (
                        id BLOB NOT NULL PRIMARY KEY,
                        name TEXT NOT NULL,
                        description TEXT
                    )
                """)
                // The unique index makes inserting a second payment method with an existing name
                // fail with a constraint error.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_payment_methods_name ON payment_methods(name)")
                
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS payment_accounts (
                        id BLOB NOT NULL PRIMARY KEY,
                        name TEXT NOT NULL,
                        iconRes TEXT
                    )
                """)
                // The same rule holds for payment account names.
                database.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS index_payment_accounts_name ON payment_accounts(name)")
                
                // The composite key stores each method–account pair once, and both cascades remove
                // a pair when its method or its account is deleted.
                database.execSQL("""
                    CREATE TABLE IF NOT EXISTS PaymentMethodAccountCrossRef (
                        methodId BLOB NOT NULL,
                        accountId BLOB NOT NULL,
                        PRIMARY KEY(methodId, accountId),
                        FOREIGN KEY(methodId) REFERENCES payment_methods(id) ON DELETE CASCADE,
                        FOREIGN KEY(accountId) REFERENCES payment_accounts(id) ON DELETE CASCADE
                    )
                """)
                // One index per foreign key column, following the index_<table>_<column> naming
                // used throughout the schema.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_PaymentMethodAccountCrossRef_methodId ON PaymentMethodAccountCrossRef(methodId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_PaymentMethodAccountCrossRef_accountId ON PaymentMethodAccountCrossRef(accountId)")
                
                // Add columns to transactions table by recreating it
                // Step 1: The automatic 1→2 step already added paymentMethodId and
                // paymentAccountId (null in existing rows), so step 3 can select them from the old
                // table; adding them again here would fail as a duplicate column.
                
                // Step 2: Create new transactions table with desired schema
                database.execSQL("""
                    CREATE TABLE transactions_new (
                        id BLOB NOT NULL PRIMARY KEY,
                        amount TEXT NOT NULL,
                        isIn INTEGER NOT NULL,
                        userId BLOB NOT NULL,
                        categoryId BLOB,
                        label TEXT,
                        description TEXT,
                        loanId BLOB,
                        paymentMethodId BLOB,
                        paymentAccountId BLOB,
                        createdAt INTEGER NOT NULL,
                        FOREIGN KEY(userId) REFERENCES account(id),
                        FOREIGN KEY(categoryId) REFERENCES category(id),
                        FOREIGN KEY(loanId) REFERENCES loan(id) ON DELETE CASCADE,
                        FOREIGN KEY(paymentMethodId) REFERENCES payment_methods(id),
                        FOREIGN KEY(paymentAccountId) REFERENCES payment_accounts(id)
                    )
                """)
                
                // Step 3: Copy data from old table to new table
                database.execSQL("""
                    INSERT INTO transactions_new 
                    SELECT id, amount, isIn, userId, categoryId, label, description, loanId, paymentMethodId, paymentAccountId, createdAt 
                    FROM transactions
                """)
                
                // Step 4: Drop old table
                // The LoanAndTransaction and LoanStatus views still name transactions. Since
                // SQLite 3.25 the rename in step 5 re-checks them and fails on the dropped table
                // unless legacy rename is on for these two steps.
                database.execSQL("PRAGMA legacy_alter_table = ON")
                database.execSQL("DROP TABLE transactions")
                
                // Step 5: Rename new table to old name
                database.execSQL("ALTER TABLE transactions_new RENAME TO transactions")
                // Legacy mode is switched off right after the rename, so later schema changes on
                // this connection get the normal rename checks.
                database.execSQL("PRAGMA legacy_alter_table = OFF")
                
                // Step 6: Recreate indices
                database.execSQL("CREATE INDEX IF NOT EXISTS index_transactions_userId ON transactions(userId)")
                // Dropping the old table dropped its indices, so all five, including the userId
                // one above, are rebuilt under the same names the 1→2 step used; the last two
                // index the new payment foreign keys.
                database.execSQL("CREATE INDEX IF NOT EXISTS index_transactions_categoryId ON transactions(categoryId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_transactions_loanId ON transactions(loanId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_transactions_paymentMethodId ON transactions(paymentMethodId)")
                database.execSQL("CREATE INDEX IF NOT EXISTS index_transactions_paymentAccountId ON transactions(paymentAccountId)")
            }
        }

        /**
         * Double-checked locking: the first read skips the lock once an instance exists; a caller
         * that finds null takes the lock, reads again and builds only if still null, so two
         * threads racing on first use get the same object. build() does not open the file, so
         * migrations run on the first database access, not here.
         */
        fun getDatabase(context: Context): ExpenseTrackerDatabase {
            return Instance ?: synchronized(this) {
                Instance ?: Room.databaseBuilder(
                    context,
                    ExpenseTrackerDatabase::class.java,
                    DB_NAME
                ).addMigrations(MigrationFrom2To3).build().also { Instance = it }
            }
        }

        /**
         * Closes the database instance.
         */
        fun closeDatabase() {
            // Uses the same lock as getDatabase, so a close cannot interleave with a build and
            // leave a closed instance stored.
            synchronized(this) {
                Instance?.let { db ->
                    if (db.isOpen) {
                        db.close()
                    }
                    // Cleared even when the database was already closed, so the next getDatabase
                    // builds a fresh instance instead of returning a closed one.
                    Instance = null
                }
            }
        }
    }
}
