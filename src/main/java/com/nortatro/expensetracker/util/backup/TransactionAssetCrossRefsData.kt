/*
 * Wraps a list of transaction-asset link records as one backup table payload.
 */
package com.nortatro.expensetracker.util.backup

import kotlinx.serialization.Serializable

@Serializable
data class TransactionAssetCrossRefsData(val items: List<SerializableTransactionAssetCrossRef>) : BackupTableData()
