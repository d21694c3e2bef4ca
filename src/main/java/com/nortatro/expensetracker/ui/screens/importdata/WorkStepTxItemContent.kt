/*
 * Renders one row of the import step list. Each row's state comes from comparing its step's
 * WorkProgress ordinal with the shared current progress. Earlier steps count as done, and later
 * steps show neither a bar nor an error. The current step shows either a progress bar or the error
 * text, and every row ends with a divider.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import unnamed.ComposableSingletons

/**
 * Item content for the step list in WorkStepTx
 * Outer state: items, progress, error
 */
private class WorkStepTxItemContent(
    private val items: List<Pair<WorkProgress, String>>,
    private val error: MutableState<String>,
    private val progress: MutableState<WorkProgress>
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must be within items, or the lookup throws.
        val (step, name) = items[index]
        // A step is done only when progress is strictly past it. For example, a progress ordinal
        // of 2 marks steps 0 and 1 done and step 2 as working.
        val isDone = progress.value.ordinal > step.ordinal
        // A non-empty error flags only the current step, so earlier steps still show as done.
        val isError = error.value.isNotEmpty() && progress.value.ordinal == step.ordinal
        val isWork = progress.value.ordinal == step.ordinal

        ListItem(
            headlineContent = { WorkStepTxHeadline(name) },
            trailingContent = { WorkStepTxTrailing(isDone) }
        )
        // This condition and the next are complementary, so the working step shows exactly one of
        // the bar or the error.
        AnimatedVisibility(visible = isWork && !isError) { WorkStepTxProgress() }
        AnimatedVisibility(visible = isError && isWork) { WorkStepTxErrorContent(error) }
        HorizontalDivider()
    }

}

@Composable
private fun WorkStepTxHeadline(name: String) {
    Text(name)
}

/**
 * A loop while the step is pending or running, a check once it is done.
 */
@Composable
private fun WorkStepTxTrailing(isDone: Boolean) {
    AnimatedContent(
        targetState = isDone,
        content = ComposableSingletons.ImportDataKt.`lambda-1344667568`
    )
}

/**
 * Progress bar under the step that is running.
 */
@Composable
private fun WorkStepTxProgress() {
    // No progress value is passed, so the bar is indeterminate.
    LinearProgressIndicator(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
    )
}

/**
 * The error message under the step where the import failed.
 */
@Composable
private fun WorkStepTxErrorContent(error: MutableState<String>) {
    Text(
        error.value,
        modifier = Modifier.padding(horizontal = 16.dp),
        color = MaterialTheme.colorScheme.error
    )
}
