/*
 * Collects each emitted transaction list into a snapshot list, replacing its whole contents each
 * time. It then sets loaded to true, so readers can tell an empty result from not yet loaded.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import kotlinx.coroutines.flow.FlowCollector

internal class RecentTransactionsCollector(
    private val transactions: SnapshotStateList<TransactionEntity>,
    private val loaded: MutableState<Boolean>
) : FlowCollector<List<TransactionEntity>> {

    override suspend fun emit(value: List<TransactionEntity>) {
        transactions.clear()
        transactions.addAll(value)
        loaded.value = true
    }
}
