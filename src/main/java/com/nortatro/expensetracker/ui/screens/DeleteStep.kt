/*
 * Runs the step's deletion, then marks it deleted and no longer deleting, but only if the delete
 * call returns without throwing.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.runtime.MutableState

suspend fun deleteStep(
    step : Step, deleted: MutableState<Boolean>, deleting: MutableState<Boolean>
) {
    step.delete()
    deleted.value = true
    deleting.value = false
}
