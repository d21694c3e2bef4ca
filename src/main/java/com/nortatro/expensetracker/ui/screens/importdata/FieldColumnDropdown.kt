/*
 * Maps one import field to a source column: the dropdown shows the index stored for that field and
 * writes the chosen index back into the shared map.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.nortatro.expensetracker.ui.composables.DropdownInput
import com.nortatro.expensetracker.ui.composables.DropdownInputItem

class FieldColumnDropdown(
  private val fieldColMap: MutableMap<Field, Int?>,
  private val field: Field,
  private val fieldDropdowns: List<DropdownInputItem<Int>>,
) {
  @Composable
  operator fun invoke() {
    val colIdx = fieldColMap[field]
    // Keyed on field, so a different field gets a fresh callback that writes to its own entry.
    val onSelect = remember(field) { { value: Int -> fieldColMap[field] = value } }
    DropdownInput(fieldDropdowns, onSelect, value = colIdx, label = "Select Column")
  }
}
