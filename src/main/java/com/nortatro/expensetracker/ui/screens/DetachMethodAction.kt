/*
 * Detaches the active payment method from the active account, but only when no transaction uses
 * that account and method pair. It throws DetachException when any usage is found. Otherwise it
 * removes the link from the repository and then from AppState, and closes the sheet. Both states
 * must be non-null, or the !! reads throw.
 */
package com.nortatro.expensetracker.ui.screens

import kotlinx.coroutines.flow.first

suspend fun detachMethodAction(
    ctx: android.content.Context,
    activeAccount: androidx.compose.runtime.MutableState<com.nortatro.expensetracker.data.payment.PaymentAccountEntity?>,
    activeMethod: androidx.compose.runtime.MutableState<com.nortatro.expensetracker.data.payment.PaymentMethodEntity?>,
    repo: com.nortatro.expensetracker.data.payment.PaymentsRepository,
    closeSheet: () -> Unit
) {
    val transactionsRepository = com.nortatro.expensetracker.data.AppDataContainer(ctx)
        .transactionsRepository
    // first() takes a single value from the count flow, which makes this a one-shot check.
    val usageCount = transactionsRepository.getPaymentAccountMethodUsageCount(
        activeAccount.value!!.id,
        activeMethod.value!!.id
    ).first()

    // Any referencing transaction blocks the detach; a null count counts as none. The sheet stays
    // open, and the caller handles DetachException.
    if ((usageCount ?: 0) > 0) {
        val message =
            "This method is used in $usageCount transactions and cannot be detached. Please delete all transactions using this account and method first."
        throw DetachException(message)
    }

    // The repository is updated before AppState, so if this call throws, the in-memory state stays
    // unchanged and the sheet stays open.
    repo.detachMethodFromAccount(activeMethod.value!!.id, activeAccount.value!!.id)
    com.nortatro.expensetracker.store.AppState.detachMethodFromAccount(
        activeMethod.value!!.id,
        activeAccount.value!!.id
    )
    closeSheet()
}
