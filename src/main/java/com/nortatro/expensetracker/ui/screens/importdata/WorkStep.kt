/*
 * Shows the last step of the import flow. A composable starts an ImportWorker once on the IO
 * dispatcher and shows its progress as a fixed list of steps with status icons, a summary row and
 * a bottom bar. runImport links the worker to the UI: its progress and error callbacks write into
 * Compose state held by WorkStepTx, and each write recomposes the list. iconsStatus picks each
 * row's icon from that shared state, and SettingsItem draws the row. The bottom bar replaces its
 * progress bar with a Done button once the work ends or an error is set.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircleOutline
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Loop
import androidx.compose.material.icons.rounded.RadioButtonUnchecked
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.store.AppState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun WorkStepTx(
    data: List<List<String>>,
    fieldColMap: Map<Field, Int>,
    categoryStrategy: CategoryStrategy,
    dateFormat: String,
    onBack: () -> Unit,
    onDone: () -> Unit
) {

    // Holds the step the worker last reported. It drives iconsStatus and decides which row may
    // show the error text.
    val workProgress = remember { mutableStateOf(WorkProgress.Started) }
    // Empty means no error. Any non-empty message marks the current step as failed and ends the
    // work on screen.
    val workError = remember { mutableStateOf("") }
    // Row order here is the display order. iconsStatus compares the ordinals of these WorkProgress
    // values, so the rows read correctly only while this list follows the enum's order. Done has
    // no row of its own.
    val stepsMap : List<Pair<WorkProgress, String>> = listOf(
        WorkProgress.Started to "Preparing",
        WorkProgress.Dependents to "Loading Categories",
        WorkProgress.Data to "Loading Transactions",
        WorkProgress.Updating to "Updating Data",
        WorkProgress.Finalising to "Finalising"
    )
    // True on success or on any error, so the Done button replaces the progress bar in both cases.
    val isDone = workProgress.value == WorkProgress.Done || workError.value.isNotEmpty()

    val context = LocalContext.current
    // runImport sets this only after the worker returns, so it stays 0 until then.
    val newCats = remember { mutableIntStateOf(0) }

    // back is ignored while the job is running
    BackHandler {
        if (workProgress.value == WorkProgress.Done) onBack()
    }

    // With a constant key the effect runs once when this composable enters composition.
    // Recomposition does not restart it, and leaving the composition cancels it.
    LaunchedEffect(null) {
        val importWorker = ImportWorker(
            context,
            data,
            categoryStrategy,
            fieldColMap,
            dateFormat
        )
        // The worker runs off the main thread, and its callbacks write Compose state from here.
        withContext(Dispatchers.IO) {
            runImport(importWorker, newCats, workProgress, workError)
        }
    }

    Box(
        modifier = Modifier.fillMaxSize()
    ) {

        LazyColumn {
            // A row's subtitle is the error only when the error happened at that row's step.
            // indexOf finds the row's own position because the five pairs are all distinct.
            items(stepsMap) { step ->
                SettingsItem(
                    title = step.second,
                    subtitle = if (workError.value.isNotEmpty() && workProgress.value == step.first) workError.value else "",
                    icon = iconsStatus(stepsMap, stepsMap.indexOf(step), workProgress, workError)
                )

            }

            item {

                var summaryTitle = "Import Summary"
                var summaryText = "Processing..."
                var summaryIcon = Icons.Rounded.Loop

                // When the state turns to Done, the default title, text and icon above are
                // replaced by the completion versions.
                AnimatedContent(
                    targetState = workProgress.value == WorkProgress.Done,
                ) { done ->
                    if(done) {
                        summaryTitle = "Import Complete"
                        // Every row becomes one transaction, e.g. 120 rows and 5 new categories
                        // reads "120 data into 5 new categories".
                        summaryText = "Successfully imported ${data.size} data into ${newCats.intValue} new categories"
                        summaryIcon = Icons.Rounded.CheckCircleOutline
                    }
                }
                
                SettingsItem(
                    title = summaryTitle,
                    subtitle = summaryText,
                    icon = summaryIcon
                )
            }
            
            item {
                // Adds bottom padding so the last rows are not hidden under the bar, which sits
                // over the list at the bottom of the Box.
                Spacer(modifier = Modifier.height(100.dp))
            }
        }

        AnimatedContent(
            targetState = isDone,
            modifier = Modifier.align(Alignment.BottomStart),
        ) { done ->
            if (done) {
                Button(
                    onClick = onDone,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 8.dp),
                ) {
                    Text("Done")
                }
            }
            else {
                Surface(
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.primaryContainer,
                ) {
                    LinearProgressIndicator(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(16.dp)
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun WorkStepTxPreview() {
    // Renders only an empty Scaffold, not WorkStepTx.
    Scaffold {  }
}

/**
 * Runs the import, reporting progress and the error message through workProgress and workError.
 * The count of new categories goes to newCats, and the new categories join AppState's list, as a
 * category added on the categories screen does.
 */
internal suspend fun runImport(
    importWorker: ImportWorker,
    newCats: MutableIntState,
    workProgress: MutableState<WorkProgress>,
    workError: MutableState<String>
) {
    // start reports steps and errors through the two callbacks while it runs. Only the first
    // element of the returned pair, the new categories, is used here.
    val (newCategories, _) = importWorker.start(
        onProgress = { workProgress.value = it },
        onError = { workError.value = it }
    )
    // Set after start returns, so the summary shows the real count only once the worker has
    // finished.
    newCats.intValue = newCategories.size
    if (newCategories.isNotEmpty()) {
        // A null category list counts as empty, so 3 new categories added to a null list give a
        // list of 3. The list is replaced with a new one, not changed in place.
        AppState.categories = (AppState.categories ?: emptyList()) + newCategories
    }
}

/**
 * A row of the import progress list: title, an optional subtitle and a status icon.
 */
@Composable
internal fun SettingsItem(title: String, subtitle: String, icon: ImageVector) {
    ListItem(
        headlineContent = { Text(title) },
        supportingContent = if (subtitle.isNotEmpty()) {
            { Text(subtitle) }
        } else null,
        leadingContent = { Icon(icon, contentDescription = null) }
    )
}

/**
 * Status icon of the step at index: done once progress has passed it, an error icon when the error
 * happened at it, a loop while it runs and an empty circle while it waits.
 */
internal fun iconsStatus(
    steps: List<Pair<WorkProgress, String>>,
    index: Int,
    progress: MutableState<WorkProgress>,
    error: MutableState<String>
): ImageVector {
    val step = steps[index].first
    return when {
        // Branch order matters: a passed step is checked first, so an error set later never marks
        // an earlier step. For example, with progress at Data and Dependents declared before it,
        // the Dependents row shows the check and the Data row shows the error or loop icon.
        progress.value.ordinal > step.ordinal -> Icons.Rounded.CheckCircleOutline
        progress.value == step && error.value.isNotEmpty() -> Icons.Rounded.ErrorOutline
        progress.value == step -> Icons.Rounded.Loop
        else -> Icons.Rounded.RadioButtonUnchecked
    }
}
