package com.nortatro.expensetracker.ui.screens.importdata

/**
 * These are the keys of the field-to-column-index map built in the configure step.
 */
enum class Field {
    Amount, Date, Label, Description, Category
}
