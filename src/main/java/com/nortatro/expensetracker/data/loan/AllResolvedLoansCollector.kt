/*
 * Wraps a downstream collector so that each loan list it receives is passed through the
 * repository's loanStatusFilter with flag true before being forwarded.
 */
package com.nortatro.expensetracker.data.loan

import kotlinx.coroutines.flow.FlowCollector

class AllResolvedLoansCollector(
    private val collector: FlowCollector<List<LoanAndTransaction>>,
    private val repository: OfflineLoanRepository,
) : FlowCollector<List<LoanAndTransaction>> {
    override suspend fun emit(value: List<LoanAndTransaction>) {
        collector.emit(
            repository.loanStatusFilter(value, true)
        )
    }
}
