/*
 * Works out which of a fixed set of date or date-time patterns fits a text, and returns that
 * pattern string. The patterns and their formatters are built lazily the first time they are
 * needed, as two lists in the same order. detectPattern tries them in that order and returns the
 * first whose parse gives a date or a time. Because a parse must use up the whole text, a
 * date-only pattern never matches text with a time after it, so the first hit has the same shape
 * as the input.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.time.temporal.ChronoField
import java.time.temporal.TemporalQueries
import java.util.Locale

object DateFormatDetector {
    private val dateSeparators = listOf("-", "/", ".")

    /**
     * Sixty patterns: 3 separators, times 4 date orders, times 5 time endings. The separator is
     * the outer loop, so all "-" patterns come before any "/" pattern.
     */
    private val supportedFormats: List<String> by lazy {
        dateSeparators.flatMap { sep ->
            listOf(
                "yyyy${sep}MM${sep}dd",
                "dd${sep}MM${sep}yyyy",
                "dd${sep}MM${sep}yy",
                "dd${sep}MM",
            ).flatMap { dateStr ->
                listOf(
                    dateStr,
                    "$dateStr HH:mm",
                    "$dateStr HH:mm:ss",
                    "$dateStr hh:mm a",
                    "$dateStr hh:mm:ss a",
                )
            }
        }
    }

    /**
     * Index i here lines up with index i in supportedFormats. With the English locale, the "a"
     * field reads AM and PM in English.
     */
    private val formatters: List<DateTimeFormatter> by lazy {
        supportedFormats.map {
            DateTimeFormatter.ofPattern(it, Locale.ENGLISH).withResolverStyle(ResolverStyle.SMART)
        }
    }

    /**
     * Returns null when no pattern fits, which includes empty text.
     */
    fun detectPattern(input: String): String? {
        for (i in formatters.indices) {
            val formatter = formatters[i]

            try {
                // A text that does not fit throws here, and the outer catch moves on to the next
                // pattern.
                val accessor = formatter.parse(input)

                // These queries return null when the parsed fields cannot form a full date or
                // time, so a day and month without a year count as a date too. An input with
                // neither is skipped.
                val hasDate = accessor.query(TemporalQueries.localDate()) != null ||
                    accessor.isSupported(ChronoField.DAY_OF_MONTH)
                val hasTime = accessor.query(TemporalQueries.localTime()) != null

                if (hasDate || hasTime) {

                    if (hasDate && hasTime) {
                        try {
                            // This throws for the day-month patterns, which carry no year, and the
                            // catch below still returns the pattern.
                            val reconstructed = LocalDateTime.from(accessor)
                            if (formatter.format(reconstructed) == input) {
                                return supportedFormats[i]
                            }
                        } catch (_: Exception) {
                            return supportedFormats[i]
                        }
                    } else if (hasDate && !hasTime) {
                        try {
                            // For day-month input YEAR is not present, so get throws and the catch
                            // returns this pattern.
                            val reconstructed = LocalDate.of(
                                accessor.get(ChronoField.YEAR),
                                accessor.get(ChronoField.MONTH_OF_YEAR),
                                accessor.get(ChronoField.DAY_OF_MONTH)
                            )
                            if (formatter.format(reconstructed) == input) {
                                return supportedFormats[i]
                            }
                        } catch (_: Exception) {
                            return supportedFormats[i]
                        }
                    } else if (hasTime && !hasDate) {
                        // This has no catch of its own, so a failure goes to the outer catch and
                        // the next pattern is tried.
                        val reconstructed = LocalTime.from(accessor)
                        if (formatter.format(reconstructed) == input) {
                            return supportedFormats[i]
                        }
                    }

                    // A successful parse is accepted even if the round-trip text differs
                    return supportedFormats[i]
                }
            } catch (_: Exception) {
            }
        }
        return null
    }
}
