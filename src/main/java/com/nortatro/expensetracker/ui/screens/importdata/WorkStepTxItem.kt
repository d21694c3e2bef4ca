/*
 * Shows a completion banner as a lazy list item, but only once the shared progress state reaches
 * Done. The caller passes progress, data and newCatsSize in as state holders, so the banner
 * recomposes when any of them changes. It fades in over a success-coloured surface, and its text
 * reports the number of rows in data and the current count of new categories.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircleOutline
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import unnamed.LocalFinPalette

private class WorkStepTxItem(
    private val progress: MutableState<WorkProgress>,
    private val data: List<List<String>>,
    private val newCatsSize: MutableIntState
) : @Composable (LazyItemScope) -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) {
        // Progress must equal Done to show the banner; any other value keeps it hidden. Entry is a
        // fade, and exit uses AnimatedVisibility's default.
        AnimatedVisibility(visible = progress.value == WorkProgress.Done, enter = fadeIn()) {
            Surface(modifier = Modifier.fillMaxWidth(), color = LocalFinPalette.current.successContainer) {
                WorkStepTxSurfaceContent(data, newCatsSize)
            }
        }
    }

}

/**
 * Summary of a finished import: every row became a transaction, in newCatsSize new categories.
 */
@Composable
private fun WorkStepTxSurfaceContent(data: List<List<String>>, newCatsSize: MutableIntState) {
    // A transparent container lets the Surface's success colour show through the ListItem.
    ListItem(
        headlineContent = { Text("Import Complete") },
        supportingContent = {
            Text("Successfully imported ${data.size} data into ${newCatsSize.intValue} new categories")
        },
        leadingContent = { Icon(Icons.Rounded.CheckCircleOutline, contentDescription = null) },
        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    )
}
