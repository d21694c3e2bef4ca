package com.nortatro.expensetracker.ui.composables

/**
 * Private to this file, so no other file can construct a Step.
 */
private data class Step(val title: String, val icon: Int, val link: String)
