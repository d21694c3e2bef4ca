/*
 * Sealed serializable base for BackupData's values; subclasses must share this package.
 */
package com.nortatro.expensetracker.util.backup

import kotlinx.serialization.Serializable

@Serializable
sealed class BackupTableData
