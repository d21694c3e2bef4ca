/*
 * Lets the user pick a CSV file with the system document picker and reads it straight away,
 * without a separate confirm step. Choosing a file stores its Uri and calls handleConfirm, which
 * parses the file in a coroutine with readCSV. Parsed rows go to onConfirm tagged as
 * ImportDataType.TX. A failed or empty read sets showError instead. The loading flag switches the
 * screen between the picker card and a spinner showing the file name.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import co.yml.charts.common.extensions.isNotNull
import com.nortatro.expensetracker.util.export.readCSV
import kotlinx.coroutines.launch

@Composable
fun PickFileStep(onConfirm: (ImportDataType, Uri, List<List<String>>) -> Unit) {
    var fileUri by remember { mutableStateOf<Uri?>(null) }
    var loading by remember { mutableStateOf(false) }
    var showError by remember { mutableStateOf(false) }
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Computed again on every recomposition from the current fileUri; when it yields null, the
    // spinner shows "Loading..." instead.
    val fileName = fileNameFromUri(
        ctx = context,
        uri = fileUri,
    )
    // Declared before the launcher because its onResult calls it; it reads fileUri through the
    // state delegate, so it sees the Uri that was just assigned.
    val handleConfirm = {
        if (fileUri.isNotNull()) {
            // The old error is hidden only when a new read starts, so it stays on screen until
            // then.
            showError = false
            // Copied into a local so the coroutine keeps the Uri it was started with; the !! below
            // relies on the isNotNull check above.
            val uri = fileUri
            loading = true
            scope.launch {
                try {
                    val result = readCSV(context, uri!!)
                    // Sends a file with no rows down the same error path as a read failure.
                    if (result.isEmpty()) throw Exception("Empty file")
                    onConfirm(ImportDataType.TX, uri, result)
                } catch (_: Exception) {
                    showError = true
                } finally {
                    // Runs after success too, so the picker card comes back unless the caller
                    // moves away from this step.
                    loading = false
                }
            }
        }
    }
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocument(),
        onResult = { uri ->
            if (uri != null) {
                fileUri = uri
                handleConfirm()
            }
        },
    )
    // The picker shows files reported under either CSV MIME type.
    val handleLaunch = {
        launcher.launch(arrayOf("text/comma-separated-values", "text/csv"))
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center,
    ) {
        AnimatedContent(
            targetState = loading,
            label = "main",
        ) { isLoading ->
            Column(
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                if (isLoading) {
                    CircularProgressIndicator()
                    Spacer(Modifier.height(16.dp))
                    Text(
                        fileName ?: "Loading...",
                        textAlign = TextAlign.Center,
                    )
                } else {
                    OutlinedCard(
                        modifier = Modifier
                            .fillMaxWidth(),
                        enabled = !loading,
                        onClick = handleLaunch,
                    ) {
                        Text(
                            "Pick a CSV file to import",
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(32.dp),
                            textAlign = TextAlign.Center,
                        )
                    }
                }
            }
        }
        // Shown below both the card and the spinner, whatever the loading state is.
        AnimatedVisibility(showError) {
            ErrorMessage()
        }
    }
}

/**
 * Shown under the picker when the chosen file could not be read or holds no rows.
 */
@Composable
fun ErrorMessage() {
    Text(
        "The file could not be read. Please pick a CSV file with at least one row.",
        modifier = Modifier.padding(16.dp),
        color = MaterialTheme.colorScheme.error,
        textAlign = TextAlign.Center,
    )
}
