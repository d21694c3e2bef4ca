/*
 * Moves a version 1 schema to version 2 on one connection by rebuilding seven tables in turn. Each
 * table gets a _new_ copy with the target columns and foreign keys, rows are copied by an explicit
 * column list, the old table is dropped, the copy takes its name and its indices are recreated.
 * The two views are dropped first because they read transactions and loan, and are recreated last
 * over the rebuilt tables. Foreign keys are checked only once every table has been rebuilt, and
 * columns that exist only in version 2 are left out of the copy, so they hold NULL in all migrated
 * rows.
 */
package com.nortatro.expensetracker.data

import android.annotation.SuppressLint
import androidx.room.migration.Migration
import androidx.room.util.foreignKeyCheck
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection

/**
 * foreignKeyCheck lives in Room's restricted util package, which lint flags unless suppressed.
 */
@SuppressLint("RestrictedApi")
internal class ExpenseTrackerDatabase_AutoMigration_1_2_Impl : Migration {
  public constructor() : super(1, 2)

  public override fun migrate(connection: SQLiteConnection) {
    // Without IF EXISTS, either drop fails if that view is missing from the version 1 database.
    connection.execSQL("DROP VIEW LoanAndTransaction")
    connection.execSQL("DROP VIEW LoanStatus")
    // currency is new here and nullable; the copy leaves it out, so every migrated account starts
    // with currency NULL.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_account` (`id` BLOB NOT NULL, `name` TEXT NOT NULL, `avatarId` INTEGER NOT NULL, `avatarAssetId` BLOB, `currency` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`avatarAssetId`) REFERENCES `assets`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
    connection.execSQL("INSERT INTO `_new_account` (`id`,`name`,`avatarId`,`avatarAssetId`,`createdAt`) SELECT `id`,`name`,`avatarId`,`avatarAssetId`,`createdAt` FROM `account`")
    connection.execSQL("DROP TABLE `account`")
    connection.execSQL("ALTER TABLE `_new_account` RENAME TO `account`")
    // Dropping a table drops its indices, so each rebuilt table recreates them right after the
    // rename.
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_account_avatarAssetId` ON `account` (`avatarAssetId`)")
    // All ten asset columns carry over unchanged; uploadedBy references account, which at this
    // point already names the rebuilt table.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_assets` (`id` BLOB NOT NULL, `fileName` TEXT NOT NULL, `filePath` TEXT NOT NULL, `fileExtension` TEXT NOT NULL, `mimeType` TEXT NOT NULL, `fileSize` INTEGER NOT NULL, `uploadedBy` BLOB, `metadata` TEXT, `createdAt` INTEGER NOT NULL, `updatedAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`uploadedBy`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
    connection.execSQL("INSERT INTO `_new_assets` (`id`,`fileName`,`filePath`,`fileExtension`,`mimeType`,`fileSize`,`uploadedBy`,`metadata`,`createdAt`,`updatedAt`) SELECT `id`,`fileName`,`filePath`,`fileExtension`,`mimeType`,`fileSize`,`uploadedBy`,`metadata`,`createdAt`,`updatedAt` FROM `assets`")
    connection.execSQL("DROP TABLE `assets`")
    connection.execSQL("ALTER TABLE `_new_assets` RENAME TO `assets`")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_assets_uploadedBy` ON `assets` (`uploadedBy`)")
    // icon is the only category column not copied, so existing categories get NULL there.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_category` (`id` BLOB NOT NULL, `name` TEXT NOT NULL, `color` INTEGER NOT NULL, `userId` BLOB NOT NULL, `isIn` INTEGER NOT NULL, `icon` TEXT, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
    connection.execSQL("INSERT INTO `_new_category` (`id`,`name`,`color`,`userId`,`isIn`,`createdAt`) SELECT `id`,`name`,`color`,`userId`,`isIn`,`createdAt` FROM `category`")
    connection.execSQL("DROP TABLE `category`")
    connection.execSQL("ALTER TABLE `_new_category` RENAME TO `category`")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_category_userId` ON `category` (`userId`)")
    // Every client column is copied as is, and each of its two foreign key columns gets its own
    // index after the rename.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_client` (`id` BLOB NOT NULL, `name` TEXT NOT NULL, `userId` BLOB NOT NULL, `avatarAssetId` BLOB, `info` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`avatarAssetId`) REFERENCES `assets`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
    connection.execSQL("INSERT INTO `_new_client` (`id`,`name`,`userId`,`avatarAssetId`,`info`) SELECT `id`,`name`,`userId`,`avatarAssetId`,`info` FROM `client`")
    connection.execSQL("DROP TABLE `client`")
    connection.execSQL("ALTER TABLE `_new_client` RENAME TO `client`")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_client_userId` ON `client` (`userId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_client_avatarAssetId` ON `client` (`avatarAssetId`)")
    // ON DELETE CASCADE on clientId means deleting a client also deletes its loans, which in turn
    // cascades to their transactions through loanId below.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_loan` (`id` BLOB NOT NULL, `expectedDate` INTEGER, `clientId` BLOB, `label` TEXT, `description` TEXT, `interestRate` REAL, `rejectedDate` INTEGER, `rejectedReason` TEXT, PRIMARY KEY(`id`), FOREIGN KEY(`clientId`) REFERENCES `client`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
    connection.execSQL("INSERT INTO `_new_loan` (`id`,`expectedDate`,`clientId`,`label`,`description`,`interestRate`,`rejectedDate`,`rejectedReason`) SELECT `id`,`expectedDate`,`clientId`,`label`,`description`,`interestRate`,`rejectedDate`,`rejectedReason` FROM `loan`")
    connection.execSQL("DROP TABLE `loan`")
    connection.execSQL("ALTER TABLE `_new_loan` RENAME TO `loan`")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_loan_clientId` ON `loan` (`clientId`)")
    // Only the loan link cascades: removing a loan removes every transaction whose loanId points
    // to it, while the account, category and payment links are NO ACTION.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_transactions` (`id` BLOB NOT NULL, `amount` TEXT NOT NULL, `isIn` INTEGER NOT NULL, `userId` BLOB NOT NULL, `categoryId` BLOB, `label` TEXT, `description` TEXT, `loanId` BLOB, `paymentMethodId` BLOB, `paymentAccountId` BLOB, `createdAt` INTEGER NOT NULL, PRIMARY KEY(`id`), FOREIGN KEY(`userId`) REFERENCES `account`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`categoryId`) REFERENCES `category`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`loanId`) REFERENCES `loan`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`paymentMethodId`) REFERENCES `payment_methods`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION , FOREIGN KEY(`paymentAccountId`) REFERENCES `payment_accounts`(`id`) ON UPDATE NO ACTION ON DELETE NO ACTION )")
    // paymentMethodId and paymentAccountId are left out of the copy, so every existing transaction
    // has NULL in both.
    connection.execSQL("INSERT INTO `_new_transactions` (`id`,`amount`,`isIn`,`userId`,`categoryId`,`label`,`description`,`loanId`,`createdAt`) SELECT `id`,`amount`,`isIn`,`userId`,`categoryId`,`label`,`description`,`loanId`,`createdAt` FROM `transactions`")
    connection.execSQL("DROP TABLE `transactions`")
    connection.execSQL("ALTER TABLE `_new_transactions` RENAME TO `transactions`")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_userId` ON `transactions` (`userId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_categoryId` ON `transactions` (`categoryId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_loanId` ON `transactions` (`loanId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_paymentMethodId` ON `transactions` (`paymentMethodId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_transactions_paymentAccountId` ON `transactions` (`paymentAccountId`)")
    // The key orders assetId before transactionId, so each link is stored once, and the cascades
    // drop a link when either its asset or its transaction is deleted.
    connection.execSQL("CREATE TABLE IF NOT EXISTS `_new_TransactionAssetCrossRef` (`transactionId` BLOB NOT NULL, `assetId` BLOB NOT NULL, PRIMARY KEY(`assetId`, `transactionId`), FOREIGN KEY(`assetId`) REFERENCES `assets`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`transactionId`) REFERENCES `transactions`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
    connection.execSQL("INSERT INTO `_new_TransactionAssetCrossRef` (`transactionId`,`assetId`) SELECT `transactionId`,`assetId` FROM `TransactionAssetCrossRef`")
    connection.execSQL("DROP TABLE `TransactionAssetCrossRef`")
    connection.execSQL("ALTER TABLE `_new_TransactionAssetCrossRef` RENAME TO `TransactionAssetCrossRef`")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_TransactionAssetCrossRef_assetId` ON `TransactionAssetCrossRef` (`assetId`)")
    connection.execSQL("CREATE INDEX IF NOT EXISTS `index_TransactionAssetCrossRef_transactionId` ON `TransactionAssetCrossRef` (`transactionId`)")
    // The checks run after the last rebuild because parent and child tables are replaced at
    // different points; any row that violates its foreign keys then fails the migration.
    foreignKeyCheck(connection, "account")
    foreignKeyCheck(connection, "assets")
    foreignKeyCheck(connection, "category")
    foreignKeyCheck(connection, "client")
    foreignKeyCheck(connection, "loan")
    foreignKeyCheck(connection, "transactions")
    foreignKeyCheck(connection, "TransactionAssetCrossRef")
    // The left join filtered on loan.id not null keeps only transactions whose loanId matches a
    // loan, one row per such transaction: a loan with three transactions yields three rows, a loan
    // with none yields no rows, and a transaction without loanId is left out.
    connection.execSQL("CREATE VIEW `LoanAndTransaction` AS SELECT \n    loan.id AS loanId, \n    loan.expectedDate, \n    clientId, \n    loan.label as loanLabel, \n    tx.label as txLabel,\n    loan.description as loanDescription,\n    tx.description as txDescription,\n    loan.interestRate,\n    loan.rejectedDate,\n    loan.rejectedReason,\n    amount,\n    tx.createdAt,\n    tx.id as txId,\n    isIn,\n    userId,\n    categoryId\n    FROM transactions tx \n    left join loan on tx.loanId = loan.id\n    where loan.id is not null")
    // TransactionSums totals in and out amounts per loanId. isResolved is 1 when the loan has a
    // rejectedDate, whatever its totals, or when both totals match, and 0 otherwise: in 100 and
    // out 100 gives 1, in 40 and out 100 gives 0. Rows come from LoanAndTransaction, so a loan
    // with three transactions appears three times with the same isResolved, and a loan with no
    // transactions does not appear.
    connection.execSQL("CREATE VIEW `LoanStatus` AS WITH TransactionSums AS (\n        SELECT \n            loanId,\n            SUM(CASE WHEN isIn = 1 THEN amount ELSE 0 END) as totalIn,\n            SUM(CASE WHEN isIn = 0 THEN amount ELSE 0 END) as totalOut\n        FROM transactions\n        GROUP BY loanId\n    )\n    SELECT \n        l.loanId,\n        CASE\n            WHEN l.rejectedDate IS NOT NULL THEN 1\n            WHEN COALESCE(ts.totalIn, 0) = COALESCE(ts.totalOut, 0) THEN 1\n            ELSE 0\n        END AS isResolved\n    FROM \n        LoanAndTransaction l\n    LEFT JOIN \n        TransactionSums ts ON l.loanId = ts.loanId")
  }
}
