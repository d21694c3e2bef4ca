/*
 * Renders the list row for the import's category strategy. Its supporting text follows the current
 * strategy, and its trailing dropdown writes the chosen strategy back into the shared state.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.nortatro.expensetracker.ui.composables.DropdownInputItem

@Composable
fun AnimatedVisibilityScope.CategoryListItem(
    categoryStrategy: MutableState<CategoryStrategy>,
    categoryDropdowns: List<DropdownInputItem<CategoryStrategy>>
) {
    // Create gets the "added" text, and every other strategy, such as Merge, gets the "matched"
    // text. The dropdown call returns content that is invoked right away.
    ListItem(
        headlineContent = { Text("Categories") },
        supportingContent = {
            Text(
                if (categoryStrategy.value == CategoryStrategy.Create)
                    "New categories from CSV will be added to the database"
                else
                    "CSV categories will be matched with existing categories"
            )
        },
        trailingContent = {
            CategoryStrategyDropdown(categoryDropdowns, categoryStrategy)()
        }
    )
}
