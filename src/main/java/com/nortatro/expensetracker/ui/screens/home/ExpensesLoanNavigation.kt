/*
 * Opens the loan detail screen for the transaction held in detailTx by looking up its loan through
 * the container's loan repository. Only when a detail is found does it store it in
 * AppState.editingLoan, clear detailTx and navigate; if the transaction, its loanId or the detail
 * is null, nothing changes.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.runtime.MutableState
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState

class ExpensesLoanNavigation(val detailTx: MutableState<TransactionEntity?>, val navigateTo: (String) -> Unit, val container: AppDataContainer) {
    suspend fun run() {
        detailTx.value?.let {
            val loan = it.loanId
            loan?.let {
                val loanDetail = container.loanRepository.getLoanDetailById(it)
                loanDetail?.let {
                    AppState.editingLoan = it
                    detailTx.value = null
                    navigateTo(appRoutes.loanDetail.id)
                }
            }
        }
    }
}
