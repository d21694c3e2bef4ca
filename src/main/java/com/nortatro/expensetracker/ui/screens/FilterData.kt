package com.nortatro.expensetracker.ui.screens

/**
 * Equality compares both label and icon, so same-label filters with different icons differ.
 */
data class FilterData(val label: String, val icon: Int)
