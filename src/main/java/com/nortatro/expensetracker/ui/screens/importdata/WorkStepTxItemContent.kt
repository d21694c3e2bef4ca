package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Item content for the step list in WorkStepTx
 * Outer state: items, progress, error
 */
private class WorkStepTxItemContent(
    private val items: List<Pair<WorkProgress, String>>,
    private val error: MutableState<String>,
    private val progress: MutableState<WorkProgress>
) : @Composable LazyItemScope.(Int) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val (p, n) = items[index]
        // Steps rank by enum ordinal: with progress at ordinal 2, steps 0 and 1 count as done.
        val isDone = progress.value.ordinal > p.ordinal
        // A non-empty error only marks the step matching current progress.
        val isError = error.value.isNotEmpty() && progress.value.ordinal == p.ordinal
        val isWork = progress.value.ordinal == p.ordinal

        ListItem(
            headlineContent = { WorkStepTxHeadline(n) },
            trailingContent = { WorkStepTxTrailing(isDone) }
        )
        // For the current step, exactly one of work and error content shows.
        AnimatedVisibility(visible = isWork && !isError) { WorkStepTxSingletonContent() }
        AnimatedVisibility(visible = isError && isWork) { WorkStepTxErrorContent(error) }
        HorizontalDivider()
    }

}
