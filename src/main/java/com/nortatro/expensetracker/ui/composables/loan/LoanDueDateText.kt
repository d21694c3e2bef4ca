/*
 * Shows a small due caption for an instant, in the error color once the instant has passed.
 * Relative mode prefixes "Overdue by " or "Due in " to the gap from now. Absolute mode prefixes
 * "Due " to the formatted date.
 */
package com.nortatro.expensetracker.ui.composables.loan

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import com.nortatro.expensetracker.util.DateFormatter
import com.nortatro.expensetracker.util.getRelativeDifference
import java.time.Instant

@Composable
fun DueDateText(date: Instant, absolute: Boolean = false) {
    val now = Instant.now()
    // The comparison is made at millisecond precision, so a date equal to now counts as not past.
    val isPast = date.toEpochMilli() < now.toEpochMilli()
    val datePref = when {
        absolute -> DateFormatter.formatDateTime(date, true)
        else -> date.getRelativeDifference(now)
    }
    val overDue = if (!absolute) if (isPast) "Overdue by " else "Due in " else "Due "
    Text(
           text = when {
            // When the date text is null or blank, the caption falls back to plain "Overdue" or
            // "Due Soon", depending on isPast.
            !datePref.isNullOrBlank() -> overDue + datePref
            isPast -> "Overdue"
            else -> "Due Soon"
        },
        color = if (isPast) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onBackground,
        style = MaterialTheme.typography.bodySmall
    )
}
