/*
 * Moves input focus to the given requester; the client sheet calls it from a LaunchedEffect.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.ui.focus.FocusRequester

internal suspend fun requestLoanFormFocus(clientNameFocusRequester: FocusRequester) {
    clientNameFocusRequester.requestFocus()
}
