/*
 * Wraps a list of serializable transactions as one backup table payload.
 */
package com.nortatro.expensetracker.util.backup

import kotlinx.serialization.Serializable

@Serializable
data class TransactionsData(val items: List<SerializableTransaction>) : BackupTableData()
