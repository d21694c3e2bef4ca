/*
 * Holds the editable state of one loan form, with the amount kept as raw text and optional dates,
 * client, interest and attached file Uris.
 */
package com.nortatro.expensetracker.ui.composables

import android.net.Uri
import java.time.Instant
import java.util.UUID

/**
 * Only userId has no default; id and loanDate default to a new random UUID and the instant of
 * creation.
 */
data class LoanFormData(
    val id: UUID = UUID.randomUUID(),
    val amount: String = "",
    val isIn: Boolean = false,
    val loanDate: Instant = Instant.now(),
    val userId: UUID,
    val expectedDate: Instant? = null,
    val recoveryDate: Instant? = null,
    val clientId: UUID? = null,
    val label: String? = null,
    val description: String? = null,
    val interestRate: Double? = null,
    val rejectedDate: Instant? = null,
    val rejectedReason: String? = null,
    val assets: List<Uri> = emptyList()
)
