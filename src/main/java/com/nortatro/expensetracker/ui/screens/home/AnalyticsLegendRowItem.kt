/*
 * Describes one legend row: its color, its label and an optional Int icon, which is null by
 * default.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.ui.graphics.Color

data class AnalyticsLegendRowItem(val color: Color, val label: String, val icon: Int? = null)
