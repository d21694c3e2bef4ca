/*
 * Wraps a list of SerializableAsset items as a kotlinx-serializable BackupTableData subtype.
 */
package com.nortatro.expensetracker.util.backup

import kotlinx.serialization.Serializable

@Serializable
data class AssetsData(
    val items: List<SerializableAsset>
) : BackupTableData()
