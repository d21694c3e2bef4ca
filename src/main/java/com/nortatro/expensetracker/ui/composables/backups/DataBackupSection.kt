/*
 * Renders a backup panel where the user picks a folder in the system document-tree picker,
 * optionally supplies or reuses a stored password, and runs BackupWorker against that folder.
 * StartButton gathers the folder URI and password and hands them up through a callback. BackupDoer
 * holds them in Compose state, and a LaunchedEffect keyed on the URI runs the worker, feeding its
 * progress and error message into BackupStatus. The progress integer also marks the phase: -1
 * idle, 0 to 99 running, 100 finished; it controls both the status panel's visibility and the
 * start button. onBackupChange tells the caller when a run starts and ends.
 */
package com.nortatro.expensetracker.ui.composables.backups

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.AlertDialog
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.util.backup.BackupWorker
import com.nortatro.expensetracker.util.backup.NativeEncryptionCodeMan
import com.nortatro.expensetracker.util.backup.clearBackupPassword
import com.nortatro.expensetracker.util.backup.retrieveBackupPassword
import com.nortatro.expensetracker.util.backup.storeBackupPassword
import unnamed.LocalFinPalette

/**
 * Public entry point; it only forwards the callback to BackupDoer.
 */
@Composable
fun DataBackupSection(onBackupChange: (Boolean) -> Unit) {
    BackupDoer(onBackupChange)
}

@Composable
private fun BackupDoer(onBackupChange: (Boolean) -> Unit) {
    val context = LocalContext.current

    var backupStatus by remember { mutableStateOf<String?>(null) }
    // -1 keeps the status panel hidden until a run reports. Nothing sets it back to -1, so the
    // result of the last run stays on screen.
    var progress by remember { mutableIntStateOf(-1) }
    var selectedURI by remember { mutableStateOf(Uri.EMPTY) }
    var password by remember { mutableStateOf<String?>(null) }
    var isRunning by remember { mutableStateOf(false) }

    // Keyed on the URI, which is cleared when a run ends, so the same folder can be chosen again.
    // The password is read when the effect starts, after both values set in the start callback are
    // visible.
    LaunchedEffect(selectedURI) {
        // Clearing the URI in finally restarts this effect with Uri.EMPTY, and this check turns
        // that run into a no-op.
        if (selectedURI != Uri.EMPTY && !isRunning) {
            val worker = BackupWorker(context, selectedURI, password)

            isRunning = true
            // Status is cleared before the run so an error message from an earlier attempt is not
            // shown with the new run's progress.
            backupStatus = null
            onBackupChange(true)
            try {
                // A message passed to onJobFailed replaces the completion text once progress is
                // 100, and it turns the bar to the error color.
                worker.doWork(
                    onProgressUpdate = { newProgress -> progress = newProgress },
                    onJobFailed = { exception ->
                        backupStatus = exception.message
                        onBackupChange(false)
                    }
                )
                // Set after doWork returns, whether or not the last progress callback reached 100,
                // so a normal return always ends in the finished state.
                progress = 100
            } catch (e: Exception) {
                // A thrown exception gets this fixed message instead of its own. Progress still
                // goes to 100 so the message is shown rather than a percentage.
                backupStatus = "Backup Failed!"
                progress = 100
            } finally {
                isRunning = false
                // Runs on every exit from the try, including after onJobFailed has already
                // reported false.
                onBackupChange(false)
                selectedURI = Uri.EMPTY
            }
        }
    }

    BackupStatus(
        isBackupCompleted = progress == 100,
        backupStatus = backupStatus,
        backupProgress = progress
    )

    // True disables the start button while a run reports progress; -1 (idle) and 100 (finished)
    // leave it enabled, so another backup can be started after one run.
    val backupInProgress = progress < 100 && progress > -1

    // The picker callback supplies both values in one call, and the URI change starts the effect
    // above.
    StartButton(backupInProgress) { uri, pwd ->
        selectedURI = uri
        password = pwd
    }
}

@Composable
private fun BackupStatus(
    isBackupCompleted: Boolean,
    backupStatus: String?,
    backupProgress: Int
) {
    val isBackupInActive = backupProgress == -1
    // Example: progress 40 with no status shows "Backup progress: 40%" and a bar at 0.4. Progress
    // 100 with a message shows the message in place of "Backup Complete".
    val backupStatusText = when {
        isBackupCompleted -> if (backupStatus == null) "Backup Complete" else backupStatus
        else -> "Backup progress: $backupProgress%"
    }
    val realBackupProgress = backupProgress / 100f
    AnimatedVisibility(visible = !isBackupInActive) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(vertical = 16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            Text(backupStatusText)

            Spacer(Modifier.height(8.dp))
            // An error message takes priority even at 100, so a failed run shows the error color
            // instead of success.
            val progressColor = when {
                backupStatus != null -> MaterialTheme.colorScheme.error
                backupProgress == 100 -> LocalFinPalette.current.success
                else -> MaterialTheme.colorScheme.primary
            }
            LinearProgressIndicator(
                progress = { realBackupProgress },
                modifier = Modifier.fillMaxWidth(),
                color = progressColor
            )
        }
    }
}

@Composable
private fun StartButton(
    backupInProgress: Boolean,
    onStartBackup: (Uri, password: String?) -> Unit
) {
    val context = LocalContext.current

    // Null means nothing has been typed. Typing and then deleting leaves an empty string, which
    // counts as entered but not as a password, so finalPassword becomes null.
    var password by remember { mutableStateOf<String?>(null) }
    var rememberPassword by remember { mutableStateOf(false) }
    // Load saved password
    var savedPassword by remember { mutableStateOf<String?>(retrieveBackupPassword(context)) }
    var showDialog by remember { mutableStateOf(false) }
    val hasPassword = !password.isNullOrEmpty()
    val noPasswordEntered = password == null

    // Activity Result Launcher
    val safLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocumentTree()
    ) { uri ->
        if (uri != null) {
            // Persistable read and write grants let the app keep using the chosen folder after
            // this callback returns and across restarts.
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            context.contentResolver.takePersistableUriPermission(uri, flags)

            // Determine final password
            val finalPassword = when {
                // Cases in order: a saved password with nothing typed is reused; a typed password
                // is used, and the checkbox decides whether it is stored or any stored one is
                // cleared; otherwise the result is null.
                savedPassword != null && noPasswordEntered -> savedPassword
                hasPassword -> {
                    val pwd = password!!
                    if (rememberPassword) storeBackupPassword(context, pwd) else clearBackupPassword(context)
                    pwd
                }
                else -> null
            }

            val encryptionCode = NativeEncryptionCodeMan().getEncryptionCode()
            // The code from NativeEncryptionCodeMan is appended to the chosen password, or passed
            // on its own when there is none, so this path never passes null.
            onStartBackup(uri, finalPassword?.plus(encryptionCode) ?: encryptionCode)
        }
    }

    val onLaunch = {
        if(!backupInProgress) {
            // Checked again when launching, because the dialog's confirm button is not disabled
            // while a run is in progress.
            safLauncher.launch(null)
        }
    }


    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Opens the dialog rather than the picker; the picker opens only from the dialog's confirm
        // button.
        ElevatedButton(
            onClick = {
                showDialog = true

            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !backupInProgress,
        ) {
            Text("Start Backup")
        }
    }

    if (showDialog) {
        AlertDialog(
            onDismissRequest = { showDialog = false },
            title = { },
            text = {
                Column {
                    // With a saved password, the field and checkbox are hidden, so the saved
                    // password is the only choice until it is cleared.
                    if (savedPassword != null) {
                        Text("You have a saved password available. You can use the buttons below to continue with the saved password or create a new password.")
                    } else {
                        Text("Check Remember Password to securely store your password on this device. If you don't enter a password, the backup will continue without encryption.")
                        Spacer(Modifier.height(8.dp))
                        PasswordField(
                            password ?: "",
                            { password = it },
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start, modifier = Modifier.fillMaxWidth()) {
                            Checkbox(
                                checked = rememberPassword,
                                onCheckedChange = { rememberPassword = it }
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("Remember Password")
                        }
                    }
                }
            },
            confirmButton = {
                Button(
                    onClick = {
                        showDialog = false
                        onLaunch()
                    }
                ) {
                    Text(
                        when {
                            // Checks the saved password before the typed one, in the same order as
                            // finalPassword.
                            savedPassword != null -> "Backup with Saved Password"
                            hasPassword -> "Backup with Password"
                            else -> "Backup without Encryption"
                        }
                    )
                }
            },
            dismissButton = {
                if(savedPassword != null){
                    // Clears both storage and local state, which recomposes the dialog to show the
                    // password field and checkbox.
                    TextButton(
                        onClick = {
                            clearBackupPassword(context)
                            savedPassword = null
                        }
                    ) { Text("Clear Password") }
                }
            }
        )
    }
}
