package com.nortatro.expensetracker.ui.screens

/**
 * Reordering entries changes their ordinals and the order of entries.
 */
enum class SheetType {
    AddPaymentAccount,
    EditPaymentAccount,
    DeletePaymentAccount,
    AddPaymentMethod,
    EditPaymentMethod,
    DeletePaymentMethod,
    DetachPaymentMethod
}
