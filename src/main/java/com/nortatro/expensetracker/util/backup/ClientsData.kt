/*
 * Holds the backed-up clients as one BackupTableData table.
 */
package com.nortatro.expensetracker.util.backup

import kotlinx.serialization.Serializable

@Serializable
data class ClientsData(val items: List<SerializableClient>) : BackupTableData()
