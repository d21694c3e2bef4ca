/*
 * Declares loan storage. One-shot suspend queries return LoanDetail lists filtered by user,
 * client, resolved state or grouping. Flows let callers observe entities and counts, and writes
 * take LoanEntity, so only what toLoan keeps reaches them.
 */
package com.nortatro.expensetracker.data.loan

import kotlinx.coroutines.flow.Flow
import java.util.UUID

interface LoanRepository {
    fun getAllLoansList(): Flow<List<LoanEntity>>
    suspend fun getAllLoans(userId: UUID): List<LoanDetail>
    suspend fun getAllResolvedLoans(userId: UUID): List<LoanDetail>
    suspend fun getAllLoansOf(userId: UUID, clientId: UUID): List<LoanDetail>
    suspend fun getResolvedLoansOf(userId: UUID, clientId: UUID): List<LoanDetail>
    suspend fun getUnresolvedLoansOf(userId: UUID, clientId: UUID): List<LoanDetail>
    suspend fun getUnresolvedUngroupedLoans(userId: UUID): List<LoanDetail>
    suspend fun getAllUngroupedLoans(userId: UUID): List<LoanDetail>
    suspend fun getIsLoanCancelled(loanId: UUID): Boolean
    /**
     * Nullable, so callers must handle an unknown id.
     */
    suspend fun getLoanDetailById(loanId: UUID): LoanDetail?
    fun getLoanById(loanId: UUID): Flow<LoanEntity?>
    suspend fun insertLoan(loanEntity: LoanEntity)
    suspend fun updateLoan(loanEntity: LoanEntity)
    suspend fun deleteLoan(loanEntity: LoanEntity)
    suspend fun deleteAllLoans(userId: UUID)
    /**
     * Is suspend yet returns a Flow, so it must be called from a coroutine before collecting.
     */
    suspend fun count(userId: UUID): Flow<Int>
}
