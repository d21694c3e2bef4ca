package com.nortatro.expensetracker.ui.screens

/**
 * Visible only in this file; desc may be null.
 */
private data class PreferencesListItem(val title: String, val desc: String?)
