/*
 * Defines three date field orders, each pairing a display name with a pattern that holds {sep} and
 * {yyyy} placeholders.
 */
package com.nortatro.expensetracker.ui.composables

enum class DateOrder(val displayName: String, val pattern: String) {
    MDY("Month/Day/Year", "MM{sep}dd{sep}{yyyy}"),
    DMY("Day/Month/Year", "dd{sep}MM{sep}{yyyy}"),
    YMD("Year/Month/Day", "{yyyy}{sep}MM{sep}dd")
}
