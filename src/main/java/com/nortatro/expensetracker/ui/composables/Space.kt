package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Empty square gap of size dp per side, so it spaces items in a row and in a column alike.
 */
@Composable
fun Space(size: Int) {
    Spacer(Modifier.size(size.dp))
}
