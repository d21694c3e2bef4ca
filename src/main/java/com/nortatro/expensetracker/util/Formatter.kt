/*
 * Turns BigDecimal amounts into short, unsigned display strings with a currency symbol.
 * formatAmount takes the absolute value and picks a decimal scale. It truncates small amounts
 * directly, and divides large ones down to a thousands-based level and appends that level's
 * letter. formatForCurrency then places the symbol, and AppState.defaultCurrency is used when no
 * currency is passed.
 */
package com.nortatro.expensetracker.util

import com.nortatro.expensetracker.store.AppState
import java.math.BigDecimal
import java.math.RoundingMode

class Formatter {
    companion object {
        /**
         * Each bound is exclusive, and the amount is divided by bound / 1000, so anything below
         * one million is shown in thousands: 250000 becomes "250K".
         */
        private val formatLevels = listOf(
            // start,     shrink as
            Pair(BigDecimal("1000000"), "K"),
            Pair(BigDecimal("1000000000"), "M"),
            Pair(BigDecimal("1000000000000"), "B"),
            Pair(BigDecimal("1000000000000000"), "T"),
            Pair(BigDecimal("1000000000000000000"), "Q"),
            Pair(BigDecimal("1000000000000000000000"), "S"),
            Pair(BigDecimal("1000000000000000000000000"), "O"),
            Pair(BigDecimal("1000000000000000000000000000"), "N"),
            Pair(BigDecimal("1000000000000000000000000000000"), "D")
        )

        /**
         * Only text with a decimal point is trimmed: "12.500" becomes "12.5", "40.000" becomes
         * "40", and "1000" is left alone.
         */
        private fun removeTrailingZeros(value: String): String {
            var trimmed = value
            if (value.indexOf(".") >= 0) {
                trimmed = trimmed.replace(Regex("0*$"), "")
                trimmed = trimmed.replace(Regex("\\.$"), "")
            }

            return trimmed
        }

        fun formatAmount(
            amount: BigDecimal,
            decimals: Int = 3,
            shrinkStart: Int = 100_000,
            removeDecimalsFrom: Int = 10_000,
            hideCurrency: Boolean = false,
            currency: Currency? = null,
        ): String {
            val defaultCurrency = AppState.defaultCurrency
            val finalCur = currency ?: defaultCurrency
            val absAmount = amount.abs()

            if (absAmount.compareTo(BigDecimal.ZERO) == 0) {
                return formatForCurrency(finalCur, hideCurrency, "0")
            }

            var scale = decimals
            // Between removeDecimalsFrom and shrinkStart the decimals are dropped: with the
            // defaults, 12345.678 shows as "12345", while 1234.5678 keeps three places as
            // "1234.567".
            if (absAmount >= removeDecimalsFrom.toBigDecimal()) {
                if (absAmount < shrinkStart.toBigDecimal()) {
                    scale = 0
                }
            }

            // if less than shrinkStart
            if (absAmount < shrinkStart.toBigDecimal()) {
                val value = removeTrailingZeros(absAmount.setScale(scale, RoundingMode.DOWN).toPlainString())

                return formatForCurrency(finalCur, hideCurrency, value)
            }

            // setScale needs no rounding mode here because the divide below already returns a
            // value at this scale.
            val format = { x: BigDecimal ->
                removeTrailingZeros(x.setScale(scale).toPlainString())
            }

            for ((range, letter) in formatLevels) {
                if (absAmount < range) {
                    // 1234567 with scale 3 falls under the billion bound and is divided by
                    // 1000000, giving "1.234M".
                    val shrunkAmount = absAmount.divide(range.divide(BigDecimal(1000)), scale, RoundingMode.DOWN)

                    return formatForCurrency(finalCur, hideCurrency, format(shrunkAmount) + letter)
                }
            }

            // Amounts at or past the last bound get this text with no currency attached.
            return "TooLarge"
        }

        /**
         * A null currency or hideCurrency returns the bare number; otherwise the symbol goes left
         * when isLeft and right when not, with one space between them when hasGap.
         */
        private fun formatForCurrency(currency: Currency?, hideCurrency: Boolean, res: String = ""): String {
            var result = res
            if (currency == null || hideCurrency) {
                return result
            }

            if (currency.isLeft) {
                result = "${currency.symbol}${if (currency.hasGap) " " else ""}$result"
            } else {
                result = "$result${if (currency.hasGap) " " else ""}${currency.symbol}"
            }

            return result
        }
    }
}

/**
 * The amount as plain digits without trailing zeros: 250.00 gives "250", 12.50 gives "12.5".
 */
fun BigDecimal.toCleanString(): String = stripTrailingZeros().toPlainString()
