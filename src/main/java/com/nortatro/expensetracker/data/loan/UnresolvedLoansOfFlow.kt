/*
 * Each collect call collects the source flow through UnresolvedLoansOfCollector, so the caller
 * receives the filter's output rather than the source's raw lists.
 */
package com.nortatro.expensetracker.data.loan

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class UnresolvedLoansOfFlow(
    private val source: Flow<List<LoanAndTransaction>>,
    private val repository: OfflineLoanRepository
)
    : Flow<List<LoanAndTransaction>> {
    override suspend fun collect(collector: FlowCollector<List<LoanAndTransaction>>) {
        source.collect(
            UnresolvedLoansOfCollector(collector, repository)
        )
    }
}
