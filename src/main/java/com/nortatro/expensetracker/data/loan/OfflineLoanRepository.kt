package com.nortatro.expensetracker.data.loan

import com.nortatro.expensetracker.data.transaction.TransactionEntity

/**
 * Folds flat joined rows into one LoanDetail per loanId, in order of first appearance; empty input
 * gives an empty list.
 */
fun loanDetailFromData(data: List<LoanAndTransaction>): List<LoanDetail> {
    val tmp = mutableListOf<LoanDetail>()

    data.forEach {
        // The joined row carries no label, entity or recurring ids, so those stay null.
        val transactionEntity = TransactionEntity(
            id = it.txId,
            amount = it.amount,
            isIn = it.isIn,
            userId = it.userId,
            labelId = null,
            loanId = it.loanId,
            entityId = null,
            recurringTransactionId = null,
            createdAt = it.createdAt,
            label = it.txLabel,
            description = it.txDescription
        )

        var index = tmp.indexOfFirst { existing -> existing.loanId == it.loanId }
        if (index == -1) {
            // The earliest transaction of the loan decides its flow direction
            val initialVal = data
                .filter { filterIt -> filterIt.loanId == it.loanId }
                .minByOrNull { minIt -> minIt.createdAt }

            index = tmp.size
            // initialVal is never null here, because the filter always matches the current row.
            tmp.add(
                LoanDetail(
                    loanId = it.loanId,
                    expectedDate = it.expectedDate,
                    clientId = it.clientId,
                    description = it.loanLabel,
                    notes = it.loanDescription,
                    interestRate = it.interestRate,
                    rejectedDate = it.rejectedDate,
                    rejectedReason = it.rejectedReason,
                    flow = initialVal!!.isIn
                )
            )
        }

        tmp[index] = tmp[index].copy(transactionEntities = tmp[index].transactionEntities + transactionEntity)
    }

    // Derived values are computed once per loan, after all its transactions are attached.
    return tmp.map { it.recalculateWith(it.transactionEntities) }
}
