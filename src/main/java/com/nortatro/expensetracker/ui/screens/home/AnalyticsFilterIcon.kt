/*
 * Holds a composable lambda that draws a filter icon from a vector drawable resource.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

import com.nortatro.expensetracker.R

/**
 * The "Filter" text is what accessibility services announce; the icon itself handles no clicks.
 */
private val AnalyticsFilterIcon: @Composable () -> Unit = {
    Icon(
        ImageVector.vectorResource(R.drawable.round_filter_alt_24),
        contentDescription = "Filter"
    )
}
