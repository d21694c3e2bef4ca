/*
 * Serves one user's transaction data by forwarding each query and write to the TransactionDao,
 * with Flows for reads and suspend functions for writes. Most methods only pass their arguments
 * through. The amount queries add InstantUtils.timeOffset, then turn each emitted list of amounts
 * into one BigDecimal total, and the categorized queries merge rows that share a category and loan
 * flag into one summed row. The field-by-field insert builds the entity itself, and the repository
 * keeps no state besides the DAO.
 */
package com.nortatro.expensetracker.data.transaction

import com.nortatro.expensetracker.data.TransactionAssetCrossRef
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.util.InstantUtils
import com.nortatro.expensetracker.util.LoanTxCfg
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * Implementation of [TransactionsRepository]
 */
class OfflineTransactionsRepository(
    private val transactionDao: TransactionDao
) : TransactionsRepository {
    override fun getAllTransactionsStream(userId: UUID): Flow<List<TransactionEntity>> =
        transactionDao.getAllTransactions(userId)

    override fun getTransactionStream(id: UUID): Flow<TransactionEntity?> =
        transactionDao.getTransaction(id)

    override fun getTransactionAssetsStream(id: UUID): Flow<List<Asset>> =
        transactionDao.getTransactionAssets(id)

    override fun getTransactionsAssetsStream(id: List<UUID>): Flow<List<Asset>> =
        transactionDao.getTransactionsAssets(id)

    override fun getUserTransactionsAssetCrossRefStream(
        userId: UUID
    ): Flow<List<TransactionAssetCrossRef>> =
        transactionDao.getUserTransactionsAssetCrossRefs(userId)

    override fun getLatestTransactionStream(userId: UUID): Flow<TransactionEntity?> =
        transactionDao.getLatestTransaction(userId)

    override fun getLatestTransactionsStream(
        userId: UUID,
        limit: Int
    ): Flow<List<TransactionEntity>> =
        transactionDao.getLatestTransactions(userId, limit)

    override fun getLatestNonLoanTransactionsStream(
        userId: UUID,
        limit: Int
    ): Flow<List<TransactionEntity>> =
        transactionDao.getLatestNonLoanTransactions(userId, limit)

    /**
     * Gives zero for an empty list, because reduce throws on an empty collection; otherwise it
     * adds every element, so [2.50, 1.25] gives 3.75.
     */
    private val listSum: (List<BigDecimal>) -> BigDecimal = {
        if (it.isEmpty()) BigDecimal.ZERO else it.reduce(BigDecimal::add)
    }

    /**
     * Passes InstantUtils.timeOffset to the DAO with the range and loan configuration, then maps
     * every emission through listSum. Subscribers get a fresh single total each time the DAO flow
     * emits.
     */
    override fun getAmountBetween(
        userId: UUID, start: Long, end: Long, loanCfg: LoanTxCfg
    ): Flow<BigDecimal> =
        transactionDao.getTransactionsAmountsBetween(
            userId, start, end, loanCfg, InstantUtils.timeOffset
        ).map(listSum)

    override fun getExpenseAmountBetween(
        userId: UUID, start: Long, end: Long, loanCfg: LoanTxCfg
    ): Flow<BigDecimal> =
        transactionDao.getExpenseAmountsBetween(
            userId, start, end, loanCfg, InstantUtils.timeOffset
        ).map(listSum)

    override fun getIncomeAmountBetween(
        userId: UUID, start: Long, end: Long, loanCfg: LoanTxCfg
    ): Flow<BigDecimal> =
        transactionDao.getIncomeAmountsBetween(
            userId, start, end, loanCfg, InstantUtils.timeOffset
        ).map(listSum)

    /**
     * Groups by the pair of category id and loan flag, so a null category forms its own group and
     * loan rows never mix with non-loan rows. For example (food, false, 3), (food, false, 2),
     * (food, true, 4) becomes (food, false, 5) and (food, true, 4). Output order follows the first
     * appearance of each key, since groupBy keeps insertion order.
     */
    private val categoryGrouper: (List<CategorizedTransaction>) -> List<CategorizedTransaction> = {
        it.groupBy { Pair(it.categoryId, it.isLoan) }.map {
            val key = it.key
            val list = it.value
            val amount = list.fold(BigDecimal.ZERO) { acc, transaction ->
                acc.add(transaction.amount)
            }
            CategorizedTransaction(key.first, key.second, amount)
        }
    }

    /**
     * Expense and income breakdowns share categoryGrouper, so the DAO may return several rows per
     * category and each emission still ends with one row per key.
     */
    override fun getCategorizedSumOfExpensesBetween(
        userId: UUID, start: Long, end: Long, loanCfg: LoanTxCfg
    ): Flow<List<CategorizedTransaction>> =
        transactionDao.getCategorizedExpenseAmountsBetween(
            userId, start, end, loanCfg, InstantUtils.timeOffset
        ).map(categoryGrouper)

    override fun getCategorizedSumOfIncomeBetween(
        userId: UUID, start: Long, end: Long, loanCfg: LoanTxCfg
    ): Flow<List<CategorizedTransaction>> =
        transactionDao.getCategorizedIncomeAmountsBetween(
            userId, start, end, loanCfg, InstantUtils.timeOffset
        ).map(categoryGrouper)

    override fun count(userId: UUID): Flow<Int> =
        transactionDao.count(userId)

    override suspend fun insertTransaction(
        id: UUID,
        amount: BigDecimal,
        isIn: Boolean,
        userId: UUID,
        categoryId: UUID?,
        label: String?,
        description: String?,
        createdAt: Instant?,
        loanId: UUID?,
        paymentMethodId: UUID?,
        paymentAccountId: UUID?
    ) {
        // A payment method is only kept together with a payment account
        val method = if (paymentAccountId != null) {
            paymentMethodId
        } else {
            null
        }

        // Arguments are positional and loanId comes before the payment method here, unlike the
        // parameter order, so reordering them would silently swap fields of the same type. A null
        // createdAt becomes the time of this call, so no row is stored without a creation time.
        val entity = TransactionEntity(
            id,
            amount,
            isIn,
            userId,
            categoryId,
            label,
            description,
            loanId,
            method,
            paymentAccountId,
            createdAt ?: Instant.now(),
        )

        transactionDao.insert(entity)
    }

    /**
     * Stores the entity exactly as given, without the payment-account rule or the timestamp
     * default of the overload above.
     */
    override suspend fun insertTransaction(transactionEntity: TransactionEntity) =
        transactionDao.insert(transactionEntity)

    override suspend fun insertTransactions(transactionEntities: List<TransactionEntity>) =
        transactionDao.insert(transactionEntities)

    override suspend fun insertAsset(transactionId: UUID, assetId: UUID) =
        transactionDao.insertAsset(transactionId, assetId)

    override fun getExcludedAssets(
        id: UUID,
        assetIds: List<UUID>,
    ): Flow<List<TransactionAssetCrossRef>> =
        transactionDao.getExcludedAssets(id, assetIds)

    override suspend fun deleteTransaction(transactionEntity: TransactionEntity) =
        transactionDao.delete(transactionEntity)

    override suspend fun updateTransaction(transactionEntity: TransactionEntity) =
        transactionDao.update(transactionEntity)

    /**
     * Removes only the given user's transactions, while the single delete and update act on the
     * entity passed in.
     */
    override suspend fun deleteAllTransactions(userId: UUID) =
        transactionDao.deleteAll(userId)

    /**
     * Counts transactions that use both the given account and method together.
     */
    override fun getPaymentAccountMethodUsageCount(
        paymentAccountId: UUID,
        paymentMethodId: UUID
    ): Flow<Int> =
        transactionDao.getPaymentAccountMethodUsageCount(paymentAccountId, paymentMethodId)

    /**
     * Takes no user id, so unlike getAllTransactionsStream it is not limited to one user; the
     * cross-reference query below it likewise covers every user.
     */
    override fun getAllTransactionsList(): Flow<List<TransactionEntity>> =
        transactionDao.getAllTransactionsList()

    override fun getAllTransactionAssetCrossRefs(): Flow<List<TransactionAssetCrossRef>> =
        transactionDao.getAllTransactionAssetCrossRefs()
}
