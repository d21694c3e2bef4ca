/*
 * Shows, below one import field, either its error message or, for the category field without an
 * error, a hint about how categories are matched. The two visibilities are mutually exclusive, so
 * one animates out as the other animates in.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

class FieldErrorContent(
  private val colErrors: Map<Field, String?>,
  private val field: Field,
  private val columnScope: ColumnScope,
) {
  @Composable
  operator fun invoke() {
    val error = colErrors[field]
    columnScope.AnimatedVisibility(error != null) { FieldErrorText(error)() }
    columnScope.AnimatedVisibility(error == null && field == Field.Category) { CategoryHint()() }
  }
}

/**
 * The field's error message in the error colour.
 */
class FieldErrorText(private val error: String?) {
  @Composable
  operator fun invoke() {
    // Text needs a non-null string, so a null error renders as empty text.
    Text(error ?: "", color = MaterialTheme.colorScheme.error)
  }
}

/**
 * Tells how the category column's names are used.
 */
class CategoryHint {
  @Composable
  operator fun invoke() {
    Text("Rows are put into categories by name, separately for income and expenses.")
  }
}
