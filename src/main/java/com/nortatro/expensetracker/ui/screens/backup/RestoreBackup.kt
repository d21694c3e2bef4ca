/*
 * Runs the restore-from-backup screen. A scaffold hosts a snackbar and passes a message callback
 * to the content, which maps the view model's RestoreState to a step and shows the matching status
 * text, password field and action button. Back presses during loading or after success show a
 * message instead of leaving. Picking a file calls startRestore with the typed password, and
 * ReadyToConfirm waits for confirmRestore. Success runs a three-second countdown, then restartApp
 * relaunches the launch activity and ends the process.
 */
package com.nortatro.expensetracker.ui.screens.backup

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.viewmodel.compose.viewModel
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.ui.composables.backups.PasswordField
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun RestoreBackupScreen(onBack: () -> Unit, model: RestoreBackupViewModel = viewModel()) {

    // We wrap with a scaffold, so that we can show snackbar messages
    val snackbarHostState = remember { SnackbarHostState() }
    // The scope follows this composition, so snackbar coroutines started through onMessage are
    // cancelled when the screen leaves.
    val scope = rememberCoroutineScope()

    Scaffold(snackbarHost = { SnackbarHost(snackbarHostState) }) { paddingValues ->
        Column(modifier = Modifier
            .padding(paddingValues)
            .fillMaxHeight()) {

            // Toolbar
            ScreenHeader("Restore Backup")

            // Content
            val onMessage: (String) -> Unit = remember(scope) { { message: String ->
                // Shortcut to show snackbar
                scope.launch { snackbarHostState.showSnackbar(message) }
            }}
            // onMessage is remembered with scope as its key, so RestoreContent gets the same
            // lambda instance on every recomposition unless the scope changes.
            RestoreContent(model, onBack, onMessage)
        }
    }
}

@Composable
private fun RestoreContent(model: RestoreBackupViewModel, onBack: () -> Unit, onMessage: (String) -> Unit) {
    val context = LocalContext.current
    // uiState is kept as a State object rather than its value, so remembered lambdas that read
    // uiState.value see the current state when they run.
    val uiState = model.state.collectAsState()
    // Plain remember keeps the typed password only while this composable stays in composition.
    val passwordState = remember { mutableStateOf("") }


    // Prevent leaving while restoration is complete or in progress
    val onBackPressed = remember(onBack, onMessage, uiState) {
        {
            // The state is read when back is pressed, not when the lambda is created, so this
            // lambda stays correct as the restore moves between states.
            when (uiState.value) {
                // If we already succeeded restore, we tell the user that some app restart is needed
                is RestoreState.Success -> onMessage("Please restart the app to continue.")

                // Let them know that restoration is already in process
                is RestoreState.Loading -> onMessage("Please wait for the restoration to complete.")

                // Other states can leave the screen normally
                else -> onBack()
            }
        }
    }
    // The handler replaces the default back action on this screen, so onBack is reached only
    // through the else branch.
    BackHandler(onBack = onBackPressed)


    // In which step are we in the flow?
    val step = when (uiState.value) {
        is RestoreState.Idle,
        is RestoreState.Error -> Step.ChooseBackupFile

        is RestoreState.Loading -> Step.Restoring
        is RestoreState.ReadyToConfirm -> Step.ConfirmRestore
        is RestoreState.Success -> Step.Success
    }


    // Warning about restore Danger

    RestoreWarningBanner(uiState.value !is RestoreState.Success)


    // Main content of the screen
    Column(modifier = Modifier
        .fillMaxSize()
        .padding(16.dp)) {


        // Current State (shown at the center of Column)

        Column(modifier = Modifier
            .weight(1f)
            .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center) {

            // Binding the state to a val lets each branch read the fields of its own subtype, such
            // as message, progress, reason or summary.
            when (val state = uiState.value) {
                is RestoreState.Idle -> {
                    Text("Please choose a backup file to restore.", textAlign = TextAlign.Center)
                }
                is RestoreState.Loading -> RestoreLoadingState(state.message, state.progress)
                is RestoreState.Error -> {
                    Text(state.reason, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                }

                is RestoreState.ReadyToConfirm -> {
                    BackupContentsSummary(state.summary)
                }

                is RestoreState.Success -> {
                    // Start restart timer
                    val restartCounter = remember { mutableIntStateOf(3) }
                    // The Unit key makes this effect run once while the Success branch stays
                    // composed. The counter goes 3, 2, 1, 0 at one-second steps, and the restart
                    // comes after about three seconds.
                    LaunchedEffect(Unit) {
                        while (restartCounter.intValue > 0) {
                            delay(1000)
                            restartCounter.intValue -= 1
                        }
                        restartApp(context)
                    }
                    // The countdown shows the counter's current value, and each decrement in the
                    // effect recomposes it.
                    RestartCountdown(restartCounter.intValue)
                }
            }
        }

        Spacer(Modifier.height(16.dp))

        // In choose file mode, we can pass password
        if (uiState.value is RestoreState.Idle || uiState.value is RestoreState.Error) {

            // Any input longer than 32 characters, including a long paste, is refused whole, and
            // the field keeps its previous value.
            PasswordField(passwordState.value, onPasswordChange = {
                // Limit the password to 32 characters
                if (it.length <= 32)
                    passwordState.value = it
            })

            Spacer(Modifier.height(8.dp))

            Text("You can leave the password blank if the backup is not encrypted.", style = MaterialTheme.typography.labelSmall)

            Spacer(Modifier.height(16.dp))
        }


        // Button for current state

        val isEnabled = (step == Step.ChooseBackupFile || step == Step.ConfirmRestore)
        val onFilePicked = remember(model, context) {
                {
                    // The password is read from its State when a file is picked, so the remember
                    // keys do not need to include it.
                    uri: Uri -> model.startRestore(
                    context = context,
                    password = passwordState.value, // This password would be used only if choosing file
                    backupUri = uri)
                }
        }
        // confirmRestore is only reachable from the ConfirmRestore step, because the button is
        // enabled only in the choose and confirm steps.
        val onConfirm = remember(model, context) { { model.confirmRestore(context) } }

        RestoreActionButton(step, isEnabled, onFilePicked, onConfirm)
    }
}


/**
 * The package must declare a launch activity with a component. Otherwise the !! assertions throw a
 * NullPointerException before anything restarts.
 */
fun restartApp(context: Context) {
    val packageManager = context.packageManager
    val intent = packageManager.getLaunchIntentForPackage(context.packageName)
    val componentName = intent!!.component!!
    // makeRestartActivityTask builds an intent that starts this activity as the root of a new task
    // and clears the old task.
    val mainIntent = Intent.makeRestartActivityTask(componentName)
    context.startActivity(mainIntent)
    // The process ends right after the relaunch is requested, so the app comes back in a fresh
    // process.
    Runtime.getRuntime().exit(0)
}
