/*
 * Wraps the list of loans as one table's backup data.
 */
package com.nortatro.expensetracker.util.backup

import kotlinx.serialization.Serializable

@Serializable
data class LoansData(val items: List<SerializableLoan>) : BackupTableData()
