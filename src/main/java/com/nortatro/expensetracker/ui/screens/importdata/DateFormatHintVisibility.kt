/*
 * Decides whether the date format hint is shown and passes the mode flags on to DateFormatHint,
 * animating it in the caller's column scope.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class DateFormatHintVisibility(
  private val dateFormat: MutableState<String>,
  private val columnScope: ColumnScope,
  private val detectedDateFormat: MutableState<String?>,
) {
  @Composable
  operator fun invoke() {
    val isAuto = dateFormat.value == DateFormatConfig.AUTO
    val isDynamic = dateFormat.value == DateFormatConfig.DYNAMIC
    // Any non-empty format counts, so the hint hides only when the format is empty and equals
    // neither AUTO nor DYNAMIC.
    val isCustom = dateFormat.value.length > 0
    columnScope.AnimatedVisibility(isAuto || isDynamic || isCustom) {
      DateFormatHint(detectedDateFormat, isAuto, isDynamic)()
    }
  }
}
