/*
 * Time units for the analytics range; AnalyticsState treats DAY as its fallback.
 */
package com.nortatro.expensetracker.ui.screens.home

enum class DateUnit {
    MONTH,
    WEEK,
    DAY,
}
