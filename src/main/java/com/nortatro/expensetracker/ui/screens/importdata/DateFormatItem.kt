/*
 * Assembles the date format list row from a fixed headline, an animated hint and a trailing
 * dropdown. Hint and dropdown share the dateFormat state, so a dropdown pick recomposes the hint;
 * datePickerOpen goes only to the dropdown.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.nortatro.expensetracker.ui.composables.DropdownInputItem

/**
 * columnScope must be the scope of the column that contains this row, since the hint's animation
 * runs in it.
 */
class DateFormatItem(
  private val dateFormat: MutableState<String>,
  private val columnScope: ColumnScope,
  private val detectedDateFormat: MutableState<String?>,
  private val dateDropdowns: List<DropdownInputItem<String>>,
  private val datePickerOpen: MutableState<Boolean>,
) {
  @Composable
  operator fun invoke() {
    // supportingContent has no ColumnScope, so the hint animates through the outer column
    // scope.
    ListItem(
      headlineContent = { DateFormatLabel()() },
      supportingContent = {
        DateFormatHintVisibility(dateFormat, columnScope, detectedDateFormat)()
      },
      trailingContent = { DateFormatDropdown(dateDropdowns, dateFormat, datePickerOpen)() },
    )
  }
}

/**
 * Headline of the date format row.
 */
class DateFormatLabel {
  @Composable
  operator fun invoke() {
    Text("Date Format")
  }
}
