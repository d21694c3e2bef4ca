/*
 * Draws a badge whose text is the stored filter count as a decimal string, in the primary color on
 * the primary container color; a count of zero is still drawn.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material3.Badge
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class ExpensesBadgeBoxContent(val numberOfFilters: Int) {
    @Composable
    fun BoxScope.Content(){
        Badge(containerColor = MaterialTheme.colorScheme.primaryContainer) {
            Text(
                numberOfFilters.toString(),
                color = MaterialTheme.colorScheme.primary
            )
        }
    }
}
