/*
 * Each collect call subscribes to the source flow and sends every loan list through
 * UnresolvedUngroupedLoansCollector before it reaches the caller, ending when the source ends.
 */
package com.nortatro.expensetracker.data.loan

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnresolvedUngroupedLoansFlow(
    private val source: Flow<List<LoanAndTransaction>>,
    private val repository: OfflineLoanRepository
)
    : Flow<List<LoanAndTransaction>> {
    override suspend fun collect(collector: FlowCollector<List<LoanAndTransaction>>) {
        source.collect(
            UnresolvedUngroupedLoansCollector(collector, repository)
        )
    }
}
