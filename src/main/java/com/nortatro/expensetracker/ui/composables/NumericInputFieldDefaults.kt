package com.nortatro.expensetracker.ui.composables

/**
 * The two limits count each side of the point separately, so 16 + 3 = 19 digits at most.
 */
object NumericInputFieldDefaults {

    /** Maximum number of digits before the decimal point. */
    const val MAX_SIGNIFICAND_DIGITS: Int = 16

    /** Maximum number of fractional digits after the decimal point. */
    const val MAX_DECIMAL_DIGITS: Int = 3

    /** No-op validity callback. */
    val onUpdateValidity: (Boolean) -> Unit = { }
}
