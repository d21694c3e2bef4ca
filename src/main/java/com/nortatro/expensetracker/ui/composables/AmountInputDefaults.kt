/*
 * Shared defaults for AmountInputField: no-op callbacks, default keyboard options, the label and
 * the range bounds.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.text.KeyboardOptions

import java.math.BigDecimal

object AmountInputDefaults {

    const val LABEL = "Amount"

    val onValueChange: (BigDecimal?) -> Unit = { }

    val onUpdateValidity: (Boolean) -> Unit = { }

    val keyboardOptions = KeyboardOptions()

    /**
     * This is the exact value of the largest double.
     */
    val max: BigDecimal = BigDecimal(Double.MAX_VALUE)

    val min: BigDecimal = BigDecimal("0.001")
}
