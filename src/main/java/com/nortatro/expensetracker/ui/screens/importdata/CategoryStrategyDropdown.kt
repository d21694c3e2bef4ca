/*
 * Binds a dropdown of category strategy items to the shared strategy state: the current value is
 * shown as selected and each pick is written straight back into that state.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.nortatro.expensetracker.ui.composables.DropdownInput
import com.nortatro.expensetracker.ui.composables.DropdownInputItem

class CategoryStrategyDropdown(
  private val categoryDropdowns: List<DropdownInputItem<CategoryStrategy>>,
  private val categoryStrategy: MutableState<CategoryStrategy>,
) {
  @Composable
  operator fun invoke() {
    // Remembered without keys, so the same callback instance survives recompositions.
    val onSelect = remember { { value: CategoryStrategy -> categoryStrategy.value = value } }
    DropdownInput(
      items = categoryDropdowns,
      onSelect = onSelect,
      value = categoryStrategy.value,
      label = "Select Strategy",
    )
  }
}
