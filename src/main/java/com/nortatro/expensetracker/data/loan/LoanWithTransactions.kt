/*
 * Room loads a loan row together with every transaction row whose loanId equals the loan's id.
 */
package com.nortatro.expensetracker.data.loan

import androidx.room.Embedded
import androidx.room.Relation
import com.nortatro.expensetracker.data.transaction.TransactionEntity

data class LoanWithTransactions(
    @Embedded val loanEntity: LoanEntity,
    @Relation(parentColumn = "id", entityColumn = "loanId") val transactionEntities: List<TransactionEntity>
)
