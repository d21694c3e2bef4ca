/*
 * Holds the inputs of a transaction form as one immutable value, defaulting to an empty expense
 * with no category, date, attachments or payment source.
 */
package com.nortatro.expensetracker.ui.composables

import android.net.Uri
import java.time.Instant
import java.util.UUID

data class TransactionFormData(
    val expense: Boolean = true,
    val amount: String = "",
    val category: UUID? = null,
    val description: String = "",
    val label: String = "",
    val date: Instant? = null,
    val assets: List<Uri> = listOf(),
    val paymentMethodId: UUID? = null,
    val paymentAccountId: UUID? = null
)
