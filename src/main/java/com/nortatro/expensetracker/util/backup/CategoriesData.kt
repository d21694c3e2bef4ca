/*
 * Holds the backed-up categories as one BackupTableData table.
 */
package com.nortatro.expensetracker.util.backup

import kotlinx.serialization.Serializable

@Serializable
data class CategoriesData(val items: List<SerializableCategory>) : BackupTableData()
