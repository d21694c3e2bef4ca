/*
 * Pairs an analytics section title with its view data and a composable that takes an Int.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.runtime.Composable

data class AnalyticsItem(
    val title: String,
    val viewData: List<AnalyticsItemViewData>,
    val content: @Composable (Int) -> Unit,
)
