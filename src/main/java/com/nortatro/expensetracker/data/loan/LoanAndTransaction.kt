/*
 * Holds one result row of the joined loan queries in LoanDao, pairing a loan's fields with one of
 * its transactions, so a loan with several transactions yields several rows.
 */
package com.nortatro.expensetracker.data.loan

import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

data class LoanAndTransaction(
    val loanId: UUID,
    val expectedDate: Instant?,
    val clientId: UUID?,
    val loanLabel: String?,
    val txLabel: String?,
    val loanDescription: String?,
    val txDescription: String?,
    val interestRate: Double?,
    val rejectedDate: Instant?,
    val rejectedReason: String?,
    val txId: UUID,
    val amount: BigDecimal,
    val createdAt: Instant,
    val isIn: Boolean,
    val userId: UUID,
    val categoryId: UUID?
)
