package com.nortatro.expensetracker.ui.screens

/**
 * File-private enum; reordering entries changes their ordinals and the order of entries.
 */
private enum class SheetType {
    AddPaymentAccount,
    EditPaymentAccount,
    DeletePaymentAccount,
    AddPaymentMethod,
    EditPaymentMethod,
    DeletePaymentMethod,
    DetachPaymentMethod
}
