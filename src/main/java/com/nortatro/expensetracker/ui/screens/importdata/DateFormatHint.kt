/*
 * Picks the hint text under the date format row from the mode flags and the detected format.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class DateFormatHint(
  private val detectedDateFormat: MutableState<String?>,
  private val isAuto: Boolean,
  private val isDynamic: Boolean,
) {
  @Composable
  operator fun invoke() {
    // Null and an empty string both count as nothing detected.
    val isEmpty = detectedDateFormat.value.isNullOrEmpty()
    Text(
      when {
        // AUTO is checked before dynamic, so if both flags were true the auto text wins; either
        // mode with nothing detected asks for a custom format.
        isAuto -> {
          if (isEmpty) {
            "Date format not supported, please use custom."
          } else {
            "Detected ${detectedDateFormat.value}. Make sure all rows use the same date format."
          }
        }
        isDynamic -> {
          if (isEmpty) {
            "Date format not supported, please use custom."
          } else {
            "Auto detect for each row"
          }
        }
        else -> "Make sure all rows use the same date format."
      }
    )
  }
}
