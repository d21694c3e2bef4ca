/*
 * Holds a composable lambda with an empty body, so calling it draws nothing.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.runtime.Composable

private val AnalyticsEmptyContent: @Composable () -> Unit = {
}
