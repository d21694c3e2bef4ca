/*
 * Holds a display name and an Int icon resource for one analytics entry.
 */
package com.nortatro.expensetracker.ui.screens.home

data class AnalyticsItemViewData(
    val name: String,
    val iconResource: Int
)
