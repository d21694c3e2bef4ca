/*
 * Forwards each received loan list downstream only after the repository's loanStatusFilter, called
 * with flag false, has processed it.
 */
package com.nortatro.expensetracker.data.loan

import kotlinx.coroutines.flow.FlowCollector

class UnresolvedLoansOfCollector(
    private val collector: FlowCollector<List<LoanAndTransaction>>,
    private val repository: OfflineLoanRepository,
) : FlowCollector<List<LoanAndTransaction>> {
    override suspend fun emit(value: List<LoanAndTransaction>) {
        collector.emit(
            repository.loanStatusFilter(value, false)
        )
    }
}
