/*
 * Pairs a loan id with whether that loan is resolved.
 */
package com.nortatro.expensetracker.data.loan

import java.util.UUID

data class LoanStatus(
    val loanId: UUID,
    val isResolved: Boolean
)
