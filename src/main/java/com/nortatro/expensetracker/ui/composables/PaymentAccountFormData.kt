package com.nortatro.expensetracker.ui.composables

/**
 * Data class for prefilled form data
 */
data class PaymentAccountFormData(
    val name: String = "",
    val icon: String? = null
)
