/*
 * Plain holder of three counts and a version string, not marked serializable.
 */
package com.nortatro.expensetracker.util.backup

data class BackupSummary(
    val userCount: Int,
    val transactionsCount: Int,
    val assetsCount: Int,
    val backupVersion: String
)
