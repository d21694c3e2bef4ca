/*
 * Holds SerializablePaymentMethodAccountCrossRef items as one kotlinx-serializable BackupTableData
 * subtype for backups.
 */
package com.nortatro.expensetracker.util.backup

import kotlinx.serialization.Serializable

@Serializable
data class PaymentMethodAccountCrossRefsData(
    val items: List<SerializablePaymentMethodAccountCrossRef>
) : BackupTableData()
