package com.nortatro.expensetracker.ui.screens

/**
 * One filter entry. The icon is a drawable resource id that is passed to painterResource.
 * Equality compares both label and icon, so same-label filters with different icons differ.
 */
data class FilterData(val label: String, val icon: Int)
