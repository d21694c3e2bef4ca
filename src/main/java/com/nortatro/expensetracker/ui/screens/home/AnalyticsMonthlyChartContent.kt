/*
 * Passes its single Int argument straight to MonthlyCategorizedExpensesChart.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.runtime.Composable

private val AnalyticsMonthlyChartContent: @Composable (Int) -> Unit = {
    MonthlyCategorizedExpensesChart(it)
}
