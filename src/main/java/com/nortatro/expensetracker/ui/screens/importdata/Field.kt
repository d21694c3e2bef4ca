package com.nortatro.expensetracker.ui.screens.importdata

/**
 * These are the keys of the field-to-column-index map built in the configure step. Amount is the
 * only field that must be mapped.
 */
enum class Field(val label: String, val isOptional: Boolean, val description: String) {
    Amount("Amount", false, "Positive amounts are income, negative ones expenses"),
    Date("Date", true, "Rows without a date column get the import time"),
    Label("Label", true, "Short title of the transaction"),
    Description("Description", true, "Notes on the transaction"),
    Category("Category", true, "Category name of the transaction")
}
