/*
 * Stateless Compose pieces for a backup restore screen: a warning banner, a progress readout, a
 * summary of a backup's counts, a dot countdown shown before restart, and the button that drives
 * the flow. Apart from animations, none of them hold state. The caller passes in visibility,
 * progress, counts, seconds and the current Step. The chosen file Uri and the confirm tap come
 * back through callbacks. The button's label, icon and click action all follow Step, so the caller
 * must move Step from ChooseBackupFile to ConfirmRestore for the flow to continue.
 */
package com.nortatro.expensetracker.ui.screens.backup

import android.content.Intent
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.util.backup.BackupSummary

/**
 * Shows a fixed warning in error colours; it slides in and out with visible instead of appearing
 * or vanishing at once.
 */
@Composable
fun RestoreWarningBanner(
    visible: Boolean
) {
    AnimatedVisibility(visible = visible) {
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.errorContainer
            )
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp)
                    .animateContentSize(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                Icon(
                    modifier = Modifier.padding(end = 12.dp),
                    imageVector = ImageVector.vectorResource(R.drawable.round_warning_24),
                    contentDescription = "Warning",
                    tint = MaterialTheme.colorScheme.error
                )
                Text(
                    text = "This will replace all existing data",
                    color = MaterialTheme.colorScheme.error,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}

@Composable
fun RestoreLoadingState(
    message: String,
    progress: Int
) {
    // Progress is taken as a percentage and scaled to the indicator's fraction, so 45 becomes
    // 0.45; animateFloatAsState eases from the last value, so the bar glides between updates
    // rather than jumping.
    val animatedProgress by animateFloatAsState(
        targetValue = progress / 100f,
        label = "progress"
    )

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = message,
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        LinearProgressIndicator(
            progress = { animatedProgress },
            modifier = Modifier.fillMaxWidth()
        )
    }
}

/**
 * Lists the three counts from the summary, each with its own icon, inside an outlined card under a
 * title.
 */
@Composable
fun BackupContentsSummary(
    summary: BackupSummary
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Backup Contents",
            style = MaterialTheme.typography.labelLarge
        )

        Spacer(modifier = Modifier.height(8.dp))

        OutlinedCard {
            LazyColumn {
                // The list is rebuilt inside the LazyColumn content lambda on each recomposition,
                // and its order fixes the row order: transactions, users, then assets.
                val metadata = listOf(
                    Triple(R.drawable.round_compare_arrows_24, "Transactions", summary.transactionsCount),
                    Triple(R.drawable.round_people_24, "Users", summary.userCount),
                    Triple(R.drawable.round_insert_photo_24, "Assets", summary.assetsCount)
                )

                // Each Triple is destructured into drawable id, label and count, and the label
                // also serves as the icon's content description.
                items(metadata) { (icon, label, count) ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Icon(
                            imageVector = ImageVector.vectorResource(icon),
                            contentDescription = label
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                        Text(text = "$label: $count")
                    }
                }
            }
        }
    }
}

/**
 * Renders the completion text plus up to three dots driven by seconds; the caller is expected to
 * count seconds down.
 */
@Composable
fun RestartCountdown(
    seconds: Int
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "Restore Complete! Restarting app...",
            textAlign = TextAlign.Center
        )
        Spacer(modifier = Modifier.height(8.dp))
        // Dot at index i shows while seconds is at least i + 1, so seconds 2 shows two dots, 3 or
        // more shows three, and 0 or less shows none.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // One dot per remaining second, up to three
            repeat(3) { index ->
                AnimatedVisibility(visible = seconds - (index + 1) >= 0) {
                    Text(".")
                }
            }
        }
    }
}

/**
 * One button whose meaning depends on step: it picks a file, confirms the restore, or sits as a
 * restoring label; isEnabled comes from the caller.
 */
@Composable
fun RestoreActionButton(
    step: Step,
    isEnabled: Boolean,
    onFileSelect: (Uri) -> Unit,
    onConfirmRestore: () -> Unit,
) {
    val context = LocalContext.current

    // The launcher is remembered across recompositions; uri is null when the user cancels the
    // picker, in which case nothing happens.
    val chooseBackupFile = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.OpenDocument()
    ) { uri ->
        uri?.let {
            // Persist the grant so the chosen file stays readable after this activity ends or the
            // app restarts; a plain picker grant only lasts while the receiving activity is alive.
            // Only read is asked for, as the restore never writes the file.
            context.contentResolver.takePersistableUriPermission(
                uri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION
            )
            // The Uri is handed back only after the read grant has been persisted, so the caller
            // receives a Uri it can still open later.
            onFileSelect(uri)
        }
    }

    // On Success the button is not drawn at all, which leaves room for the countdown.
    when (step) {
        Step.Success -> { /* No button shown */
        }

        else -> {
            // Steps other than the two handled below still show a button, but tapping it does
            // nothing.
            ElevatedButton(
                onClick = {
                    when (step) {
                        // The picker is limited to the zip MIME type, so only documents the
                        // provider labels as zip can be chosen.
                        Step.ChooseBackupFile -> chooseBackupFile.launch(arrayOf("application/zip"))
                        Step.ConfirmRestore -> onConfirmRestore()
                        else -> {}
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = isEnabled
            ) {
                // Only ConfirmRestore gets the check icon; choosing a file and any later step
                // share the restore icon.
                val icon = when (step) {
                    Step.ConfirmRestore -> R.drawable.rounded_check_24
                    else -> R.drawable.round_settings_backup_restore_24
                }

                // Any step besides these two, apart from Success which never reaches here, is
                // labelled as restoring in progress.
                val text = when (step) {
                    Step.ChooseBackupFile -> "Choose Backup File"
                    Step.ConfirmRestore -> "Confirm Restore"
                    else -> "Restoring..."
                }

                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The label doubles as the icon's content description.
                    Icon(
                        imageVector = ImageVector.vectorResource(icon),
                        contentDescription = text
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(text = text)
                }
            }
        }
    }
}
