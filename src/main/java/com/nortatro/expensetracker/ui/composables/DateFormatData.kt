/*
 * Holds date and time formatting options; the defaults give a month/day/four-digit-year date with
 * slashes and 12-hour time without seconds.
 */
package com.nortatro.expensetracker.ui.composables

data class DateFormatData(
    val includeTime: Boolean = true,
    val dateSeparator: String = "/",
    val dateOrder: DateOrder = DateOrder.MDY,
    val yearFourDigits: Boolean = true,
    val use24HourFormat: Boolean = false,
    val timeSeparator: String = ":",
    val includeSeconds: Boolean = false
)
