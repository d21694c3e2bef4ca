package com.nortatro.expensetracker.ui.screens

import androidx.compose.runtime.MutableState

import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import com.nortatro.expensetracker.data.payment.PaymentsRepository
import com.nortatro.expensetracker.store.AppState

// Verwijdert het actieve account uit de repository, spiegelt dat in AppState en sluit de sheet.
internal suspend fun deleteActiveAccount(
    repo: PaymentsRepository,
    activeAccount: MutableState<PaymentAccountEntity?>,
    closeSheet: () -> Unit
) {
    // activeAccount must stay non-null through both reads. If the repository call throws, AppState
    // is untouched and the sheet stays open.
    repo.deletePaymentAccount(activeAccount.value!!)
    AppState.deletePaymentAccount(activeAccount.value!!.id)
    closeSheet()
}
