/*
 * Exposes a caller-supplied composable as a BoxScope extension and draws it unchanged, adding no
 * layout or styling of its own.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable

class ExpensesBadgeIconContent(val searchIcon: @Composable () -> Unit) {
    @Composable
    fun BoxScope.Content(){
        searchIcon()
    }
}
