/*
 * Stores a loan's metadata only. A new entity gets a random id by default, and amounts and dates
 * come from transactions through LoanDetail.
 */
package com.nortatro.expensetracker.data.loan

import java.time.Instant
import java.util.UUID

data class LoanEntity(
    val id: UUID = UUID.randomUUID(),
    val expectedDate: Instant? = null,
    val clientId: UUID? = null,
    val label: String? = null,
    val description: String? = null,
    val interestRate: Double? = null,
    val rejectedDate: Instant? = null,
    val rejectedReason: String? = null,
)
