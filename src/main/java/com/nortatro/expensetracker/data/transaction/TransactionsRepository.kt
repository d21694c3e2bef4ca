package com.nortatro.expensetracker.data.transaction

import com.nortatro.expensetracker.data.TransactionAssetCrossRef
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.util.LoanTxCfg
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/**
 * The latest-transaction streams default limit to 99999, and the amount and categorized queries
 * default loanCfg to LoanTxCfg.HIDDEN when callers pass none.
 */
interface TransactionsRepository {
    /**
     * Retrieve latest transactions for user
     */
    fun getLatestTransactionsStream(
        userId: UUID,
        limit: Int = 99999,
    ): Flow<List<TransactionEntity>>

    fun getAllTransactionsStream(userId: UUID): Flow<List<TransactionEntity>>

    /**
     * Emits TransactionEntity?, so observers must handle null.
     */
    fun getTransactionStream(id: UUID): Flow<TransactionEntity?>

    /**
     * Retrieve latest transactions excluding loans of user
     */
    fun getLatestNonLoanTransactionsStream(
        userId: UUID,
        limit: Int = 99999,
    ): Flow<List<TransactionEntity>>

    /**
     * Retrieve latest transaction for user; null while the user has none
     */
    fun getLatestTransactionStream(userId: UUID): Flow<TransactionEntity?>

    /**
     * Insert transaction into the database.
     */
    suspend fun insertTransaction(transactionEntity: TransactionEntity)

    /**
     * Each call that omits id evaluates UUID.randomUUID() again, so retrying the same call never
     * reuses an id; nullable parameters default to null.
     */
    suspend fun insertTransaction(
        id: UUID = UUID.randomUUID(),
        amount: BigDecimal,
        isIn: Boolean,
        userId: UUID,
        categoryId: UUID? = null,
        label: String? = null,
        description: String? = null,
        createdAt: Instant? = null,
        loanId: UUID? = null,
        paymentMethodId: UUID? = null,
        paymentAccountId: UUID? = null,
    )

    /**
     * Insert transactions into the database.
     */
    suspend fun insertTransactions(transactionEntities: List<TransactionEntity>)

    suspend fun updateTransaction(transactionEntity: TransactionEntity)

    /**
     * Delete transaction from the database.
     */
    suspend fun deleteTransaction(transactionEntity: TransactionEntity)

    /**
     * Scoped by userId, so other users' rows are outside this call.
     */
    suspend fun deleteAllTransactions(userId: UUID)

    /**
     * Get total count from the database.
     */
    fun count(userId: UUID): Flow<Int>

    /**
     * Get total income from the database.
     */
    fun getIncomeAmountBetween(
        userId: UUID,
        start: Long,
        end: Long,
        loanCfg: LoanTxCfg = LoanTxCfg.HIDDEN,
    ): Flow<BigDecimal>

    /**
     * Get total expense from the database.
     */
    fun getExpenseAmountBetween(
        userId: UUID,
        start: Long,
        end: Long,
        loanCfg: LoanTxCfg = LoanTxCfg.HIDDEN,
    ): Flow<BigDecimal>

    /**
     * Get total value from the database.
     */
    fun getAmountBetween(
        userId: UUID,
        start: Long,
        end: Long,
        loanCfg: LoanTxCfg = LoanTxCfg.HIDDEN,
    ): Flow<BigDecimal>

    /**
     * Get expense sums grouped by category.
     */
    fun getCategorizedSumOfExpensesBetween(
        userId: UUID,
        start: Long,
        end: Long,
        loanCfg: LoanTxCfg = LoanTxCfg.HIDDEN,
    ): Flow<List<CategorizedTransaction>>

    /**
     * Get income sums grouped by category.
     */
    fun getCategorizedSumOfIncomeBetween(
        userId: UUID,
        start: Long,
        end: Long,
        loanCfg: LoanTxCfg = LoanTxCfg.HIDDEN,
    ): Flow<List<CategorizedTransaction>>

    /**
     * Unlike the user-scoped streams, this takes no userId.
     */
    fun getAllTransactionsList(): Flow<List<TransactionEntity>>

    fun getTransactionAssetsStream(id: UUID): Flow<List<Asset>>

    fun getTransactionsAssetsStream(id: List<UUID>): Flow<List<Asset>>

    suspend fun insertAsset(
        transactionId: UUID,
        assetId: UUID,
    )

    /**
     * No user filter here; getUserTransactionsAssetCrossRefStream is the userId-scoped
     * counterpart.
     */
    fun getAllTransactionAssetCrossRefs(): Flow<List<TransactionAssetCrossRef>>

    fun getUserTransactionsAssetCrossRefStream(userId: UUID): Flow<List<TransactionAssetCrossRef>>

    fun getExcludedAssets(
        id: UUID,
        assetIds: List<UUID>,
    ): Flow<List<TransactionAssetCrossRef>>

    /**
     * The Int is nullable, so callers must handle a null emission as well as zero.
     */
    fun getPaymentAccountMethodUsageCount(
        paymentAccountId: UUID,
        paymentMethodId: UUID,
    ): Flow<Int?>
}
