/*
 * Shows the backups screen as a header over a scrolling list with a description, the backup
 * section and a button that leads to the restore route. One boolean state, backupInProgress, is
 * written only by DataBackupSection through its callback. It is read in two places, the system
 * back handler and the restore button's enabled flag. While it is true, back presses show a
 * snackbar instead of leaving, and the restore button is disabled.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.ui.composables.backups.DataBackupSection
import kotlinx.coroutines.launch

@Composable
fun BackupsScreen(
    onNavigate: (String) -> Unit,
    onBack: () -> Unit
) {

    // Held in remember so it survives recomposition; it starts false, so back and restore work
    // until DataBackupSection reports a running backup.
    val backupInProgress = remember { mutableStateOf(false) }
    val snackbarHostState = remember { SnackbarHostState() }
    val scope = rememberCoroutineScope()

    BackHandler(
        onBack = {
            if (backupInProgress.value) {
                // showSnackbar is a suspend call, so it needs a coroutine; this scope belongs to
                // the composable and is cancelled when the screen leaves composition.
                scope.launch {
                    snackbarHostState.showSnackbar("Backup in progress, please wait.")
                }
            } else {
                // Reached only when no backup is running; the caller decides where back leads.
                onBack()
            }

        }
    )

    // The snackbarHost slot is where messages sent to snackbarHostState appear, and the
    // paddingValues it supplies are applied to the column below.
    Scaffold(
        snackbarHost = {
            SnackbarHost(
                hostState = snackbarHostState
            )

        },
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues)
        ) {

            ScreenHeader(
                title = "Backups",
            )

            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(horizontal = 16.dp)
            ) {


                // description
                item {
                    Text(
                        "Backup your expenses, category list and budget goals in JSON format.",
                        style = MaterialTheme.typography.titleSmall.copy(
                            fontWeight = FontWeight.Light,
                            color = MaterialTheme.colorScheme.secondary
                        )
                    )

                }

                item {
                    Spacer(Modifier.height(16.dp).weight(1f))
                }

                item {
                    // The callback gets the section's in-progress flag; writing it into
                    // backupInProgress recomposes this screen, so the back handler and the restore
                    // button read the new value.
                    DataBackupSection(onBackupChange = {
                        backupInProgress.value = it
                    })
                    Spacer(Modifier.height(4.dp))
                }

                item {
                    // On click it passes the restore route's id to onNavigate instead of
                    // navigating on its own.
                    ElevatedButton(
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !backupInProgress.value,
                        onClick = {
                            onNavigate(appRoutes.restoreBackup.id)
                        },
                        content = {
                            Icon(
                                Icons.AutoMirrored.Filled.ArrowForward,
                                contentDescription = null
                            )
                            Spacer(Modifier.width(8.dp))
                            Text("Restore backup")
                        }
                    )
                }

            }
        }
    }



}
