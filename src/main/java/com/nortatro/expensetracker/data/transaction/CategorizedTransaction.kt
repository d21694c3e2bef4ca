/*
 * Holds one grouped row of TransactionDao's per-category sums, split by loan flag.
 */
package com.nortatro.expensetracker.data.transaction

import java.math.BigDecimal
import java.util.UUID

data class CategorizedTransaction(
    val categoryId: UUID?,
    val isLoan: Boolean,
    val amount: BigDecimal,
)
