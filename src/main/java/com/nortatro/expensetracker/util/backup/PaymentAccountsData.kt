package com.nortatro.expensetracker.util.backup

import kotlinx.serialization.Serializable

// Implementations for each table type
@Serializable
data class PaymentAccountsData(val items: List<SerializablePaymentAccount>) : BackupTableData()
