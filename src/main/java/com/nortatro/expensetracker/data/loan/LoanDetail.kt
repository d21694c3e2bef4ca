/*
 * Holds a loan together with its transactions and derives its totals, dates and paid share from
 * them. recalculateWith builds a new LoanDetail from a given transaction list, setting amount,
 * loanDate and recoveryDate from it. extractSingleAmountTransaction reads those stored fields, not
 * the list, so they match the transactions only after recalculation. toLoan keeps just the
 * metadata for storage.
 */
package com.nortatro.expensetracker.data.loan

import com.nortatro.expensetracker.data.transaction.TransactionEntity
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

data class LoanDetail(
    val loanId: UUID,
    val expectedDate: Instant? = null,
    val clientId: UUID? = null,
    val label: String? = null,
    val description: String? = null,
    val interestRate: Double? = null,
    val rejectedDate: Instant? = null,
    val rejectedReason: String? = null,
    val amount: BigDecimal = BigDecimal.ZERO,
    val loanDate: Instant = Instant.now(),
    val recoveryDate: Instant? = null,
    val transactionEntities: List<TransactionEntity> = emptyList(),
    val isIn: Boolean,
) {

    /**
     * Null when the list is empty; the same holds for oldestTransaction.
     */
    val latestTransaction get() = transactionEntities.maxByOrNull { it.createdAt }
    /**
     * Adds every amount whatever its direction: in 100 and out 40 give 140.
     */
    val totalAmount get() = transactionEntities.fold(BigDecimal.valueOf(0)) { sum, t -> sum + t.amount }
    val oldestTransaction get() = transactionEntities.minByOrNull { it.createdAt }

    // Sums the transactions flowing opposite to the first (oldest) one
    val paidAmount: BigDecimal
        get() {
            // With no transactions this defaults to true, and the fold then returns zero anyway.
            // Example: oldest is in 100, later outs are 30 and 20, so the paid amount is 50.
            val isOldestIn = oldestTransaction?.isIn ?: true
            return transactionEntities.fold(BigDecimal.valueOf(0)) { sum, t ->
                if (if (isOldestIn) !t.isIn else t.isIn) sum + t.amount else sum
            }
        }

    /**
     * Uses the passed list rather than the current one, and keeps the id, direction and all
     * metadata.
     */
    fun recalculateWith(transactionEntities: List<TransactionEntity>): LoanDetail {

        var amount: BigDecimal = BigDecimal.ZERO

        // Sentinels for the earliest and latest timestamps. An empty list leaves them unchanged,
        // so these extremes become the dates.
        var loanDate: Long? = Long.MAX_VALUE
        var recoveryDate: Long? = Long.MIN_VALUE

        // Signs each amount by whether it matches the loan's direction. For an isIn loan, in 100
        // then out 40 gives 60.
        transactionEntities.forEach { t ->
            amount += if (isIn) {
                if (t.isIn) t.amount else -t.amount
            } else {
                if (t.isIn) -t.amount else t.amount
            }

            val createdMs = t.createdAt.toEpochMilli()
            if (loanDate!! > createdMs) loanDate = createdMs
            if (recoveryDate!! < createdMs) recoveryDate = createdMs
        }

        // recoveryDate is the newest transaction time only when the net amount is zero. compareTo
        // ignores scale, so 0.00 also counts. In 100 and then out 100 closes the loan.
        return LoanDetail(
            loanId = loanId,
            expectedDate = expectedDate,
            amount = amount,
            loanDate = Instant.ofEpochMilli(loanDate!!),
            recoveryDate = if (amount.compareTo(BigDecimal.ZERO) != 0) null else Instant.ofEpochMilli(recoveryDate!!),
            transactionEntities = transactionEntities,
            isIn = isIn,
            clientId = clientId,
            label = label,
            description = description,
            interestRate = interestRate,
            rejectedDate = rejectedDate,
            rejectedReason = rejectedReason
        )
    }

    /**
     * The loan as one transaction to show: its label, start date, direction and the amount still
     * open. Null when the loan has no transactions, since the user id comes from them.
     */
    fun extractSingleAmountTransaction(): TransactionEntity? = oldestTransaction?.let {
        // Reuses loanId as the transaction id and takes the stored open amount and loanDate.
        TransactionEntity(
            id = loanId,
            amount = amount,
            isIn = isIn,
            userId = it.userId,
            categoryId = null,
            label = label,
            description = description,
            loanId = loanId,
            createdAt = loanDate,
        )
    }

    /**
     * Cancels the loan now with the given reason. A loan that is already cancelled is reactivated
     * instead: both rejection fields are cleared.
     */
    fun rejectLoan(reason: String): LoanDetail =
        if (rejectedDate == null) copy(rejectedDate = Instant.now(), rejectedReason = reason)
        else copy(rejectedDate = null, rejectedReason = null)

    /**
     * Drops amount, dates, direction and transactions, which are rebuilt from transactions
     * instead.
     */
    fun toLoan() = LoanEntity(
        id = loanId,
        expectedDate = expectedDate,
        clientId = clientId,
        label = label,
        description = description,
        interestRate = interestRate,
        rejectedDate = rejectedDate,
        rejectedReason = rejectedReason,
    )
}
