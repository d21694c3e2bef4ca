/*
 * Moves the schema from version 3 to 4. It rebuilds payment_methods and payment_accounts with a
 * nullable userId column and an index on it, then recreates the two loan views. The views are
 * dropped first and recreated last, and LoanStatus must be created after LoanAndTransaction
 * because it reads from it.
 */
package com.nortatro.expensetracker.data

import androidx.room.migration.Migration
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

class ExpenseTrackerDatabase_AutoMigration_3_4_Impl : Migration {
  public constructor() : super(3, 4)

  public override fun migrate(connection: SQLiteConnection) {
    connection.execSQL("DROP VIEW LoanAndTransaction")
    connection.execSQL("DROP VIEW LoanStatus")
    // The table is rebuilt by creating a new copy, filling it, then swapping it in by drop and
    // rename; the index is created after the rename so it is bound to the final table name.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_payment_methods` (`id` BLOB NOT NULL, `name` TEXT NOT NULL, `description` TEXT, `userId` BLOB, PRIMARY KEY(`id`))")
    // Only the old columns are copied, so every existing row gets a null userId.
    connection.execSQL("INSERT INTO `_new_payment_methods` (`id`,`name`,`description`) SELECT `id`,`name`,`description` FROM `payment_methods`")
    connection.execSQL("DROP TABLE `payment_methods`")
    connection.execSQL("ALTER TABLE `_new_payment_methods` RENAME TO `payment_methods`")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payment_methods_userId` ON `payment_methods` (`userId`)")
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_payment_accounts` (`id` BLOB NOT NULL, `name` TEXT NOT NULL, `iconRes` TEXT, `userId` BLOB, PRIMARY KEY(`id`))")
    connection.execSQL("INSERT INTO `_new_payment_accounts` (`id`,`name`,`iconRes`) SELECT `id`,`name`,`iconRes` FROM `payment_accounts`")
    connection.execSQL("DROP TABLE `payment_accounts`")
    connection.execSQL("ALTER TABLE `_new_payment_accounts` RENAME TO `payment_accounts`")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_payment_accounts_userId` ON `payment_accounts` (`userId`)")
    // The left join combined with the non-null filter keeps only transactions whose loanId matches
    // a loan row, giving one row per such transaction.
    connection.execSQL("CREATE VIEW `LoanAndTransaction` AS SELECT \n    loan.id AS loanId, \n    loan.expectedDate, \n    clientId, \n    loan.label as loanLabel, \n    tx.label as txLabel,\n    loan.description as loanDescription,\n    tx.description as txDescription,\n    loan.interestRate,\n    loan.rejectedDate,\n    loan.rejectedReason,\n    amount,\n    tx.createdAt,\n    tx.id as txId,\n    isIn,\n    userId,\n    categoryId\n    FROM transactions tx \n    left join loan on tx.loanId = loan.id\n    where loan.id is not null")
    // isResolved is 1 when the loan was rejected or its incoming and outgoing sums are equal: in
    // 500 and out 500 gives 1, in 300 and out 500 gives 0. Because it reads LoanAndTransaction,
    // the view yields one row per loan transaction, repeating the same value for a loan.
    connection.execSQL("CREATE VIEW `LoanStatus` AS WITH TransactionSums AS (\n        SELECT \n            loanId,\n            SUM(CASE WHEN isIn = 1 THEN amount ELSE 0 END) as totalIn,\n            SUM(CASE WHEN isIn = 0 THEN amount ELSE 0 END) as totalOut\n        FROM transactions\n        GROUP BY loanId\n    )\n    SELECT \n        l.loanId,\n        CASE\n            WHEN l.rejectedDate IS NOT NULL THEN 1\n            WHEN COALESCE(ts.totalIn, 0) = COALESCE(ts.totalOut, 0) THEN 1\n            ELSE 0\n        END AS isResolved\n    FROM \n        LoanAndTransaction l\n    LEFT JOIN \n        TransactionSums ts ON l.loanId = ts.loanId")
  }
}
