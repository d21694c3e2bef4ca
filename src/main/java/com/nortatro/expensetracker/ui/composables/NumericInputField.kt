package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation

import com.nortatro.expensetracker.store.AppState

import java.math.BigDecimal

/**
 * Decimal number input. Typing is limited to digits, one point and, with allowNegative, a leading
 * minus, with at most MAX_SIGNIFICAND_DIGITS digits before the point and MAX_DECIMAL_DIGITS after
 * it; other keystrokes are dropped. Every accepted edit reports the parsed value (null while the
 * text is not a number yet). The value is valid when it is a number within [min, max] (either
 * bound may be null); every change of validity goes to onUpdateValidity, the first one on entry.
 *
 * The integer part is shown in groups of integerPartLength digits (0 shows it ungrouped), and a
 * currency input shows the default currency's symbol on its side. isError draws the error state,
 * with the reason, worded with errorMessage as its subject; otherwise supportingText shows.
 */
@Composable
fun NumericInputField(
    modifier: Modifier = Modifier,
    value: BigDecimal? = null,
    allowNegative: Boolean = false,
    onValueChange: (BigDecimal?) -> Unit,
    label: String,
    isError: Boolean = false,
    errorMessage: String = label,
    options: KeyboardOptions = KeyboardOptions(),
    supportingText: String? = null,
    integerPartLength: Int = 0,
    onUpdateValidity: (Boolean) -> Unit = NumericInputFieldDefaults.onUpdateValidity,
    isCurrencyInput: Boolean = false,
    min: BigDecimal? = null,
    max: BigDecimal? = null,
    enabled: Boolean = true,
) {
    var text by remember { mutableStateOf(value?.toPlainString() ?: "") }

    // A value set from outside (one the text does not already hold) replaces the text.
    LaunchedEffect(value) {
        val current = text.toBigDecimalOrNull()
        val same = if (value == null) current == null else current != null && current.compareTo(value) == 0
        if (!same) text = value?.toPlainString() ?: ""
    }

    val parsed = text.toBigDecimalOrNull()
    val isValid = parsed != null && (min == null || parsed >= min) && (max == null || parsed <= max)
    val currentOnUpdateValidity by rememberUpdatedState(onUpdateValidity)
    LaunchedEffect(isValid) {
        currentOnUpdateValidity(isValid)
    }

    val currency = if (isCurrencyInput) AppState.defaultCurrency else null
    val currencyText = currency?.let { @Composable { Text(it.symbol) } }

    OutlinedTextField(
        value = text,
        onValueChange = { newText ->
            if (isAcceptedNumber(newText, allowNegative)) {
                text = newText
                onValueChange(newText.toBigDecimalOrNull())
            }
        },
        modifier = modifier,
        enabled = enabled,
        label = { Text(label) },
        prefix = if (currency?.isLeft == true) currencyText else null,
        suffix = if (currency != null && !currency.isLeft) currencyText else null,
        supportingText = when {
            isError -> {
                {
                    Text(
                        when {
                            parsed == null -> "$errorMessage is required"
                            min != null && parsed < min -> "$errorMessage must be at least ${min.stripTrailingZeros().toPlainString()}"
                            max != null && parsed > max -> "$errorMessage must be at most ${max.stripTrailingZeros().toPlainString()}"
                            else -> errorMessage
                        }
                    )
                }
            }
            supportingText != null -> {
                { Text(supportingText) }
            }
            else -> null
        },
        isError = isError,
        visualTransformation = if (integerPartLength > 0) DigitGrouping(integerPartLength) else VisualTransformation.None,
        keyboardOptions = options.copy(keyboardType = KeyboardType.Decimal),
        singleLine = true,
    )
}

/**
 * True for text that is empty or a number being typed: an optional leading minus (only with
 * allowNegative), digits and at most one point, within the digit limits on each side of it.
 */
private fun isAcceptedNumber(text: String, allowNegative: Boolean): Boolean {
    val unsigned = if (allowNegative) text.removePrefix("-") else text
    if (unsigned.any { it != '.' && !it.isDigit() }) return false
    val parts = unsigned.split('.')
    if (parts.size > 2) return false
    if (parts[0].length > NumericInputFieldDefaults.MAX_SIGNIFICAND_DIGITS) return false
    return parts.size == 1 || parts[1].length <= NumericInputFieldDefaults.MAX_DECIMAL_DIGITS
}

/**
 * Shows the integer part in groups of groupLength digits split by commas, e.g. 1234567.5 as
 * 1,234,567.5. Only the display changes; the cursor keeps to the same digits.
 */
private class DigitGrouping(private val groupLength: Int) : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        val raw = text.text
        val start = if (raw.startsWith("-")) 1 else 0
        val intEnd = raw.indexOf('.').let { if (it < 0) raw.length else it }
        val out = StringBuilder()
        // commasBefore[i] is the number of commas shown before the character at i.
        val commasBefore = IntArray(raw.length + 1)
        var commas = 0
        for (i in raw.indices) {
            if (i > start && i < intEnd && (intEnd - i) % groupLength == 0) {
                out.append(',')
                commas++
            }
            commasBefore[i] = commas
            out.append(raw[i])
        }
        commasBefore[raw.length] = commas

        val mapping = object : OffsetMapping {
            override fun originalToTransformed(offset: Int): Int = offset + commasBefore[offset]

            override fun transformedToOriginal(offset: Int): Int {
                var i = raw.length
                while (i > 0 && i + commasBefore[i] > offset) i--
                return i
            }
        }
        return TransformedText(AnnotatedString(out.toString()), mapping)
    }
}
