/*
 * Shows a count of overdue loans in an error-coloured badge. Nothing shows at zero or below, and
 * counts above 9 show as "9+", so 12 shows as 9+.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

@Composable
fun BoxScope.OverdueBadge(
    overdue: Int,
) {
    if (overdue > 0) {
        Badge(
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer
        ) {
            Text(if (overdue > 9) "9+" else overdue.toString())
        }
    }
}
