/*
 * Names which of four dates a picker edits: loan, expected, recovery or rejected.
 */
package com.nortatro.expensetracker.ui.composables

enum class DatePickerState {
    LOAN_DATE,
    EXPECTED_DATE,
    RECOVERY_DATE,
    REJECTED_DATE
}
