/*
 * Each collect call subscribes to the source flow and hands every emitted loan list to
 * ResolvedLoansOfCollector, which filters it before the caller sees it.
 */
package com.nortatro.expensetracker.data.loan

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ResolvedLoansOfFlow(
    private val source: Flow<List<LoanAndTransaction>>,
    private val repository: OfflineLoanRepository
)
    : Flow<List<LoanAndTransaction>> {
    override suspend fun collect(collector: FlowCollector<List<LoanAndTransaction>>) {
        source.collect(
            ResolvedLoansOfCollector(collector, repository)
        )
    }
}
