/*
 * Holds a payment method form's name and description, both empty by default.
 */
package com.nortatro.expensetracker.ui.composables

data class PaymentMethodFormData(
    val name: String = "",
    val description: String = ""
)
