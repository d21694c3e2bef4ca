/*
 * Lists the restore screen's stages, from choosing a file through confirmation to success.
 */
package com.nortatro.expensetracker.ui.screens.backup

enum class Step {
    ChooseBackupFile,
    ConfirmRestore,
    Restoring,
    Success
}
