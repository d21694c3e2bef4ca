/*
 * Drives date format selection from a dropdown, either storing the picked format in shared state
 * or, for an empty value, raising the flag that opens a custom format picker.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.nortatro.expensetracker.ui.composables.DropdownInput
import com.nortatro.expensetracker.ui.composables.DropdownInputItem

class DateFormatDropdown(
  private val dateDropdowns: List<DropdownInputItem<String>>,
  private val dateFormat: MutableState<String>,
  private val datePickerOpen: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke() {
    val onSelect = remember {
      { value: String ->
        // An empty value opens the custom format picker.
        if (value.isEmpty()) {
          datePickerOpen.value = true
        } else {
          dateFormat.value = value
        }
      }
    }
    // The label shows the stored format itself, falling back to a prompt when it is AUTO or empty;
    // picking the empty item leaves dateFormat unchanged.
    DropdownInput(
      items = dateDropdowns,
      onSelect = onSelect,
      label =
        dateFormat.value.takeIf { it != DateFormatConfig.AUTO && it.isNotEmpty() } ?: "Select Format",
      value = dateFormat.value,
    )
  }
}
