/*
 * Room DAO for transactions and their links to assets. Writes are suspend functions, and reads are
 * Flows that re-emit when the tables they read change. Most reads are per user and return either
 * raw lists of amounts for the caller to total, or sums grouped by category and loan flag. Period
 * queries shift createdAt by createdAtOffset before an inclusive BETWEEN check, and a LoanTxCfg
 * argument decides whether loan rows are kept, dropped or kept alone. Some queries also drop rows
 * whose payment account and method pair has no cross-ref row.
 */
package com.nortatro.expensetracker.data.transaction

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.nortatro.expensetracker.data.TransactionAssetCrossRef
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.util.LoanTxCfg
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.flow.Flow

@Dao
interface TransactionDao {
    /**
     * The id defaults to a fresh random UUID, so new entities don't collide, while reinserting an
     * existing entity aborts on its duplicate primary key.
     */
    @Insert
    suspend fun insert(transactionEntity: TransactionEntity)

    /**
     * Runs as one transaction, so a single duplicate id rolls back the whole list.
     */
    @Insert
    suspend fun insert(transactionEntities: List<TransactionEntity>)

    /**
     * Writes only the two id columns of the link row, with no duplicate or existence check in the
     * query itself.
     */
    @Query("INSERT INTO asset_transaction (transactionId, assetId) VALUES (:transactionId, :assetId)")
    suspend fun insertAsset(transactionId: UUID, assetId: UUID)

    @Delete
    suspend fun delete(transactionEntity: TransactionEntity)

    @Update
    suspend fun update(transactionEntity: TransactionEntity)

    @Query("SELECT * FROM asset_transaction")
    fun getAllTransactionAssetCrossRefs(): Flow<List<TransactionAssetCrossRef>>

    @Query("SELECT * FROM asset_transaction WHERE userId = :userId")
    fun getUserTransactionsAssetCrossRefs(userId: UUID): Flow<List<TransactionAssetCrossRef>>

    /**
     * Returns the links this transaction has to assets other than the given ones. An empty
     * assetIds list yields every link of the transaction.
     */
    @Query("""
        SELECT TA.* FROM asset_transaction TA WHERE TA.transactionId = :transactionId
        AND TA.assetId NOT IN (:assetIds)""")
    fun getExcludedAssets(transactionId: UUID, assetIds: List<UUID>): Flow<List<TransactionAssetCrossRef>>

    /**
     * Returns amounts from both directions without the isIn flag, so the result can't tell income
     * from expense.
     */
    @Query("SELECT amount FROM transactions WHERE userId = :userId")
    fun getTransactionsAmounts(userId: UUID): Flow<List<BigDecimal>>

    /**
     * A row with a payment account passes only if its account and method pair has a cross-ref row:
     * a row with account A and method M counts only while A and M are linked, and a row without an
     * account always counts. Here loanTxCfg 0 keeps every row, 1 keeps only rows without a loanId,
     * and 2 keeps only rows with one.
     */
    @Query("""
        SELECT amount FROM transactions
        WHERE userId = :userId AND isIn = 0
        AND (paymentAccountId IS NULL OR EXISTS (
            SELECT 1 FROM payment_method_account_cross_ref ref
            WHERE ref.payment_account_id = transactions.paymentAccountId
            AND ref.payment_method_id = transactions.paymentMethodId
        ))
        AND (
            (:loanTxCfg = 0)
            OR (
                (:loanTxCfg = 1 AND loanId IS NULL) OR
                (:loanTxCfg = 2 AND loanId IS NOT NULL)
            )
        )
    """)
    fun getExpenseAmounts(userId: UUID, loanTxCfg: LoanTxCfg): Flow<List<BigDecimal>>

    /**
     * Income rows use the same 0, 1 and 2 loan filter but no payment-link check.
     */
    @Query("""
        SELECT amount FROM transactions t
        WHERE t.userId = :userId AND isIn = 1
        AND (
            (:loanTxCfg = 0)
            OR (
                (:loanTxCfg = 1 AND loanId IS NULL) OR
                (:loanTxCfg = 2 AND loanId IS NOT NULL)
            )
        )
    """)
    fun getIncomeAmounts(userId: UUID, loanTxCfg: LoanTxCfg): Flow<List<BigDecimal>>

    /**
     * Grouping by categoryId and the loan flag gives one category up to two rows, one for loan and
     * one for non-loan sums, and all rows with a null categoryId fall into one group per flag.
     * BETWEEN includes both ends, so with createdAt 1000 and offset 500, a range of 1200 to 1500
     * still matches because the shifted value is 1500.
     */
    @Query("""SELECT categoryId, sum(amount) AS amount, (loanId IS NOT NULL) AS isLoan FROM transactions WHERE userId = :userId AND isIn = 0
        AND (createdAt + :createdAtOffset) BETWEEN :start AND :end
        AND (:loanTxCfg = 'SHOWN' OR (:loanTxCfg = 'HIDDEN' AND loanId IS NULL)
            OR (:loanTxCfg = 'ONLY_LOANS' AND loanId IS NOT NULL))
        GROUP BY categoryId, isLoan""")
    fun getCategorizedExpenseAmountsBetween(
        userId: UUID,
        start: Long,
        end: Long,
        loanTxCfg: LoanTxCfg,
        createdAtOffset: Long,
    ): Flow<List<CategorizedTransaction>>

    /**
     * Same grouping and period rule as the expense version, applied to rows with isIn = 1.
     */
    @Query("""SELECT categoryId, sum(amount) AS amount, (loanId IS NOT NULL) AS isLoan FROM transactions WHERE userId = :userId AND isIn = 1
        AND (createdAt + :createdAtOffset) BETWEEN :start AND :end
        AND (:loanTxCfg = 'SHOWN' OR (:loanTxCfg = 'HIDDEN' AND loanId IS NULL)
            OR (:loanTxCfg = 'ONLY_LOANS' AND loanId IS NOT NULL))
        GROUP BY categoryId, isLoan""")
    fun getCategorizedIncomeAmountsBetween(
        userId: UUID,
        start: Long,
        end: Long,
        loanTxCfg: LoanTxCfg,
        createdAtOffset: Long,
    ): Flow<List<CategorizedTransaction>>

    /**
     * Counts both directions in the period, so the caller gets amounts with no way to tell income
     * from expense.
     */
    @Query("""SELECT amount FROM transactions WHERE userId = :userId
        AND (createdAt + :createdAtOffset) BETWEEN :start AND :end
        AND (:loanTxCfg = 'SHOWN' OR (:loanTxCfg = 'HIDDEN' AND loanId IS NULL)
            OR (:loanTxCfg = 'ONLY_LOANS' AND loanId IS NOT NULL))""")
    fun getTransactionsAmountsBetween(userId: UUID, start: Long, end: Long, loanTxCfg: LoanTxCfg, createdAtOffset: Long): Flow<List<BigDecimal>>

    @Query("""SELECT amount FROM transactions WHERE userId = :userId AND isIn = 0
        AND (createdAt + :createdAtOffset) BETWEEN :start AND :end
        AND (:loanTxCfg = 'SHOWN' OR (:loanTxCfg = 'HIDDEN' AND loanId IS NULL)
            OR (:loanTxCfg = 'ONLY_LOANS' AND loanId IS NOT NULL))""")
    fun getExpenseAmountsBetween(userId: UUID, start: Long, end: Long, loanTxCfg: LoanTxCfg, createdAtOffset: Long): Flow<List<BigDecimal>>

    @Query("""SELECT amount FROM transactions WHERE userId = :userId AND isIn = 1
        AND (createdAt + :createdAtOffset) BETWEEN :start AND :end
        AND (:loanTxCfg = 'SHOWN' OR (:loanTxCfg = 'HIDDEN' AND loanId IS NULL)
            OR (:loanTxCfg = 'ONLY_LOANS' AND loanId IS NOT NULL))""")
    fun getIncomeAmountsBetween(userId: UUID, start: Long, end: Long, loanTxCfg: LoanTxCfg, createdAtOffset: Long): Flow<List<BigDecimal>>

    /**
     * Newest first by the created_at column.
     */
    @Query("SELECT * FROM transactions t WHERE t.userId = :userId ORDER BY created_at DESC")
    fun getAllTransactions(userId: UUID): Flow<List<TransactionEntity>>

    @Query("SELECT * FROM transactions t ORDER BY created_at DESC")
    fun getAllTransactionsList(): Flow<List<TransactionEntity>>

    @Query("""
        SELECT * FROM transactions t WHERE t.userId = :userId
        ORDER BY created_at DESC
        LIMIT :limit
    """)
    /**
     * The default limit of 99999 acts as a cap rather than a real page size when the caller passes
     * none.
     */
    fun getLatestTransactions(userId: UUID, limit: Int = 99999): Flow<List<TransactionEntity>>

    @Query("""
        SELECT * FROM transactions t WHERE t.userId = :userId
        AND loanId IS NULL
        AND (
          paymentAccountId IS NULL OR EXISTS (
                SELECT 1 FROM payment_method_account_cross_ref ref
                WHERE ref.payment_account_id = t.paymentAccountId
                AND ref.payment_method_id = t.paymentMethodId
          )
        )
        ORDER BY created_at DESC
        LIMIT :limit
    """)
    /**
     * Drops loan rows, and also drops rows whose payment account and method pair has no cross-ref
     * row, so unlinking a method from an account hides the transactions that used that pair.
     */
    fun getLatestNonLoanTransactions(userId: UUID, limit: Int = 99999): Flow<List<TransactionEntity>>

    /**
     * Emits the user's newest transaction, or null while the user has none.
     */
    @Query("SELECT * FROM transactions t  WHERE userId = :userId ORDER BY created_at DESC LIMIT 1")
    fun getLatestTransaction(userId: UUID): Flow<TransactionEntity?>

    /**
     * Inner joins through asset_transaction, so a transaction without asset links yields an empty
     * list.
     */
    @Query("SELECT asset.* FROM transactions ts INNER JOIN asset_transaction ats ON ts.id = ats.transactionId INNER JOIN assets asset ON ats.assetId = asset.id WHERE ts.id = :id")
    fun getTransactionAssets(id: UUID): Flow<List<Asset>>

    /**
     * Without DISTINCT, an asset linked to two of the given transactions appears twice in the
     * result.
     */
    @Query("SELECT asset.* FROM transactions ts INNER JOIN asset_transaction ats ON ts.id = ats.transactionId INNER JOIN assets asset ON ats.assetId = asset.id WHERE ts.id IN (:ids)")
    fun getTransactionsAssets(ids: List<UUID>): Flow<List<Asset>>

    @Query("SELECT * FROM transactions WHERE id = :id")
    fun getTransaction(id: UUID): Flow<TransactionEntity?>

    /**
     * Deletes only rows of the transactions table for this user.
     */
    @Query("DELETE FROM transactions WHERE userId = :userId")
    suspend fun deleteAll(userId: UUID)

    @Query("SELECT COUNT(id) FROM transactions WHERE userId = :userId")
    fun count(userId: UUID): Flow<Int>

    /**
     * Counts rows of all users, unlike count, which filters by userId.
     */
    @Query("SELECT COUNT(id) FROM transactions")
    fun countAll(): Flow<Int>

    @Query("""
        SELECT COUNT(id) FROM transactions
        WHERE paymentAccountId = :paymentAccountId AND paymentMethodId = :paymentMethodId
    """)
    /**
     * Counts only rows matching both ids, and equality never holds for NULL, so rows with either
     * column null are never counted.
     */
    fun getPaymentAccountMethodUsageCount(paymentAccountId: UUID, paymentMethodId: UUID): Flow<Int>
}
