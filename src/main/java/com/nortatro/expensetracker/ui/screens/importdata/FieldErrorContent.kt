package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

class FieldErrorContent(
  private val colErrors: Map<Field, String?>,
  private val field: Field,
  private val thisColumn: ColumnScope,
) {
  @Composable
  operator fun invoke() {
    val error = colErrors[field]
    // The category hint appears only for the Category field while it has no error, so it never
    // shows together with the error text.
    thisColumn.AnimatedVisibility(error != null) { FieldErrorText(error)() }
    thisColumn.AnimatedVisibility(error == null && field == Field.Category) { CategoryHint()() }
  }
}
