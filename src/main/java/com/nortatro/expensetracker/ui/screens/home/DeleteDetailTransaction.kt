package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.runtime.MutableState
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.transaction.TransactionEntity

/**
 * Deletes the transaction shown in detail, if any, and clears the selection.
 */
internal suspend fun deleteDetailTransaction(
    detailTx: MutableState<TransactionEntity?>,
    container: AppDataContainer
) {
    detailTx.value?.let { tx ->
        container.transactionsRepository.deleteTransaction(tx)
    }
    // This runs only after the delete returns, so a thrown delete leaves the selection set.
    detailTx.value = null
}
