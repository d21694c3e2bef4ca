/*
 * Restores app data from a backup file in two phases, with progress, results and errors published
 * through state. startRestore derives a key from the password joined with a native code, unpacks
 * the backup into a directory and loads a preview summary. confirmRestore then applies that
 * directory. The shared unzippedDir links the two phases, so confirmRestore does nothing until
 * startRestore has succeeded. A busy flag turns away overlapping calls, and any failure publishes
 * Error and deletes temp files.
 */
package com.nortatro.expensetracker.ui.screens.backup

import android.content.Context
import android.net.Uri
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.nortatro.expensetracker.util.backup.NativeEncryptionCodeMan
import com.nortatro.expensetracker.util.backup.cleanupTempFiles
import com.nortatro.expensetracker.util.backup.deriveKeyFromPassword
import com.nortatro.expensetracker.util.backup.finalizeRestore
import com.nortatro.expensetracker.util.backup.loadPreviewData
import com.nortatro.expensetracker.util.backup.prepareBackupContents
import java.io.File
import javax.crypto.SecretKey
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

class RestoreBackupViewModel : ViewModel() {

    private val _state = MutableStateFlow<RestoreState>(RestoreState.Idle)
    val state: StateFlow<RestoreState> = _state

    /**
     * Set by startRestore and read by confirmRestore. Cleanup clears it on failure, and onCleared
     * only drops the reference.
     */
    private var unzippedDir: File? = null
    /**
     * Set before launching and reset in finally, so each outcome, failure included, lets the next
     * call through.
     */
    private var isOperationInProgress = false

    fun startRestore(
        context: Context,
        password: String,
        backupUri: Uri
    ) {

        // Calls made while a job runs, or with an empty Uri, are dropped without any change to
        // state.
        if (isOperationInProgress || backupUri == Uri.EMPTY) return

        isOperationInProgress = true
        viewModelScope.launch {
            try {
                _state.value = RestoreState.Loading("Checking file encryption...", 0)

                _state.value = RestoreState.Loading("Preparing data...", 40)
                val code = NativeEncryptionCodeMan().getEncryptionCode()
                // The key input is the password followed by the code. No key is derived, and null
                // is passed, only when the joined text is empty.
                val raw = password + code
                val passwordKey: SecretKey? =
                    if (raw.isEmpty()) {
                        null
                    } else {
                        deriveKeyFromPassword(raw.toCharArray())
                    }
                unzippedDir = prepareBackupContents(
                    context,
                    backupUri, passwordKey
                )

                _state.value = RestoreState.Loading("Analyzing data...", 60)
                val preview = loadPreviewData(context, unzippedDir!!)

                _state.value = RestoreState.ReadyToConfirm(unzippedDir!!, preview)

            } catch (e: Exception) {
                Log.e("DataRestore", "Error restoring data", e)
                // A single message covers both a bad file and a wrong password, because this catch
                // cannot tell the two apart.
                _state.value =
                    RestoreState.Error("Selected file is not a valid backup file or the password is incorrect.")
                cleanupResources(context)
            } finally {
                isOperationInProgress = false
            }
        }
    }


    fun confirmRestore(context: Context) {

        // This needs a directory left by a successful startRestore. If cleanup has run after a
        // failure, the call is a no-op.
        if (isOperationInProgress || unzippedDir == null) return

        isOperationInProgress = true

        viewModelScope.launch {
            try {
                _state.value = RestoreState.Loading("Applying restore...", 80)

                finalizeRestore(context, unzippedDir!!)

                _state.value = RestoreState.Success("Restore complete.")

            } catch (e: Exception) {
                Log.e("DataRestore", "Error finalizing restore", e)
                _state.value =
                    RestoreState.Error("Database file is corrupt or invalid.")
                cleanupResources(context)
            } finally {
                isOperationInProgress = false
            }
        }
    }

    fun resetState() {
        // This is ignored while busy, since the running job would replace Idle with its own
        // result.
        if (isOperationInProgress) return
        _state.value = RestoreState.Idle
    }

    private fun cleanupResources(context: Context) {
        // Cleanup errors are only logged, so the Error state already shown stays in place.
        try {
            cleanupTempFiles(context)
            unzippedDir = null
        } catch (e: Exception) {
            Log.e("DataRestore", "Error cleaning up temp files", e)
        }
    }

    override fun onCleared() {
        super.onCleared()
        unzippedDir = null
    }
}
