/*
 * Holds two completion flags, account and preferences, both false until set.
 */
package com.nortatro.expensetracker.ui.composables

internal data class StepProgress(
    val account: Boolean = false,
    val preferences: Boolean = false,
)
