package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import unnamed.localFinPalette

/**
 * Passes data and newCatsSize unchanged to the surface content.
 */
private class WorkStepTxItem(
    private val progress: MutableState<WorkProgress>,
    private val data: List<List<String>>,
    private val newCatsSize: MutableIntState
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Visible only once progress equals Done; reading progress.value here recomposes the item
        // when the shared state changes.
        AnimatedVisibility(visible = progress.value == WorkProgress.Done, enter = fadeIn()) {
            Surface(modifier = Modifier.fillMaxWidth(), color = localFinPalette.current.successContainer) {
                WorkStepTxSurfaceContent(data, newCatsSize)
            }
        }
    }

}
