package com.nortatro.expensetracker.ui.composables

// Enum for payment dropdown types
// Defines the different types of dropdown selectors in payment forms
enum class PaymentDropdownType {
    /**
     * Declaration order sets ordinals; reordering shifts any ordinal-based use.
     */
    ACCOUNT, // Account selection dropdown
    METHOD // Payment method selection dropdown
}
