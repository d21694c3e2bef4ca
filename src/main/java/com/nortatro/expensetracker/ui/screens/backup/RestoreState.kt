/*
 * Holds the states the restore view model publishes. Loading carries a message and a progress
 * value of 0, 40, 60 or 80. ReadyToConfirm carries the unpacked directory and its preview summary.
 */
package com.nortatro.expensetracker.ui.screens.backup

import com.nortatro.expensetracker.util.backup.BackupSummary
import java.io.File

sealed class RestoreState {
    data object Idle : RestoreState()
    data class Loading(val message: String, val progress: Int) : RestoreState()
    data class ReadyToConfirm(val unzippedDir: File, val summary: BackupSummary) :
        RestoreState()


    data class Success(val message: String) : RestoreState()


    data class Error(val reason: String) : RestoreState()

}
