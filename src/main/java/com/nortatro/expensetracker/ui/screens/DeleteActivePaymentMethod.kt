package com.nortatro.expensetracker.ui.screens

import androidx.compose.runtime.MutableState

import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.data.payment.PaymentsRepository
import com.nortatro.expensetracker.store.AppState

// Verwijdert de actieve betaalmethode uit de repository, spiegelt dat in AppState en sluit de sheet.
internal suspend fun deleteActivePaymentMethod(
    repo: PaymentsRepository,
    activeMethod: MutableState<PaymentMethodEntity?>,
    closeSheet: () -> Unit
) {
    // activeMethod must stay non-null through both reads. If the repository call throws, AppState
    // is untouched and the sheet stays open.
    repo.deletePaymentMethod(activeMethod.value!!)
    AppState.deletePaymentMethod(activeMethod.value!!.id)
    closeSheet()
}
