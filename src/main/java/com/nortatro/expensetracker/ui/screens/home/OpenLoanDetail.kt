/*
 * Opens the loan tied to the shown transaction by storing it as the loan being edited, closing the
 * transaction detail and navigating to the loan detail route.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.runtime.MutableState
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState

suspend fun openLoanDetail(
    detailTx: MutableState<TransactionEntity?>,
    navigateTo: (String) -> Unit,
    container: AppDataContainer
) {
    // A missing transaction, loan id or loan ends silently, changing nothing.
    val tx = detailTx.value ?: return
    val loanId = tx.loanId ?: return
    val loan = container.loanRepository.getLoanDetailById(loanId) ?: return

    AppState.editingLoan = loan
    // Cleared only after the loan is found, so a failed lookup leaves the transaction detail open.
    detailTx.value = null
    navigateTo(appRoutes.loanDetail.id)
}
