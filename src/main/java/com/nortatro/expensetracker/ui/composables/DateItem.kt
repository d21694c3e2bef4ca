/*
 * Pairs a label and a nullable Long date with the picker slot it belongs to.
 */
package com.nortatro.expensetracker.ui.composables

data class DateItem(
    val label: String,
    val stateId: DatePickerState,
    val date: Long?,
)
