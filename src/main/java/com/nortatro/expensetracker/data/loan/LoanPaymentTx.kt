package com.nortatro.expensetracker.data.loan

import com.nortatro.expensetracker.data.transaction.TransactionEntity
import java.math.BigDecimal
import java.util.UUID

/**
 * One repayment of a loan. isTaken is true for a loan the user took (its first transaction came
 * in), so repaying it is money going out; for a loan the user gave, the repayment comes in.
 */
data class LoanPaymentTx(
    val loanId: UUID,
    val userId: UUID,
    val amount: BigDecimal,
    val isTaken: Boolean,
) {
    /**
     * A new transaction of the loan, with a fresh id and the current time.
     */
    fun toEntity() = TransactionEntity(
        amount = amount,
        isIn = !isTaken,
        userId = userId,
        categoryId = null,
        label = null,
        description = null,
        loanId = loanId,
    )
}
