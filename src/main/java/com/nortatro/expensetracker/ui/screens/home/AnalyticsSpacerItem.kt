/*
 * Holds a lazy-list item lambda that inserts 52dp of blank vertical space and draws nothing else.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private val AnalyticsSpacerItem: @Composable LazyItemScope.() -> Unit = {
    Spacer(Modifier.height(52.dp))
}
