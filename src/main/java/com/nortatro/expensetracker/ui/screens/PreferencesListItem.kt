package com.nortatro.expensetracker.ui.screens

/**
 * desc may be null.
 */
data class PreferencesListItem(val title: String, val desc: String?)
