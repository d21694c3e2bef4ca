/*
 * Serializable backup root pairing the string v with table data keyed by BackupTableName.
 */
package com.nortatro.expensetracker.util.backup

import kotlinx.serialization.Serializable

@Serializable
data class BackupData(
    val v: String,
    val data: Map<BackupTableName, BackupTableData>
)
