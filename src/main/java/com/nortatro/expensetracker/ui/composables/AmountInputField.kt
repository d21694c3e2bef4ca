/*
 * Wraps NumericInputField for money amounts and passes most arguments straight through, but fixes
 * the error message and the integer part length. It keeps its own validity flag, fed by a wrapper
 * around onUpdateValidity, and uses that flag to decide when to show the error state. Each
 * validity change is then forwarded to the caller.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import java.math.BigDecimal

/**
 * Amount input field.
 * If no value is specified, defaults to empty. isError = false keeps the field out of its error
 * state even while the amount is invalid.
 */
@Composable
fun AmountInputField(
    modifier: Modifier = Modifier,
    value: BigDecimal? = null,
    allowNegative: Boolean = false,
    onValueChange: (BigDecimal?) -> Unit = AmountInputDefaults.onValueChange,
    onUpdateValidity: (Boolean) -> Unit = AmountInputDefaults.onUpdateValidity,
    label: String = AmountInputDefaults.LABEL,
    options: KeyboardOptions = AmountInputDefaults.keyboardOptions,
    max: BigDecimal? = AmountInputDefaults.max,
    min: BigDecimal? = AmountInputDefaults.min,
    supportingText: String? = null,
    isCurrencyInput: Boolean = true,
    enabled: Boolean = true,
    isError: Boolean = true
) {

    // The flag starts as invalid, so with isError true the field shows an error until
    // NumericInputField first reports that the value is valid.
    val isValid = remember { mutableStateOf(false) }
    val showError = isError && !isValid.value

    // Keyed on onUpdateValidity, so the wrapper is rebuilt only when the caller's callback
    // changes. It updates the local flag before it notifies the caller.
    val validityCallback = remember(onUpdateValidity) {
        { isNowValid: Boolean ->
            isValid.value = isNowValid
            onUpdateValidity(isNowValid)
        }
    }

    NumericInputField(
        modifier = modifier,
        value = value,
        allowNegative = allowNegative,
        onValueChange = onValueChange,
        label = label,
        isError = showError,
        errorMessage = AmountInputDefaults.LABEL,
        options = options,
        supportingText = supportingText,
        integerPartLength = 3,
        onUpdateValidity = validityCallback,
        isCurrencyInput = isCurrencyInput,
        min = min,
        max = max,
        enabled = enabled
    )
}
