/*
 * Turns joined loan-and-transaction rows from LoanDao into LoanDetail objects, one per loan. Most
 * reads suspend for the first emission of a dao Flow and convert that snapshot, while getLoanById,
 * getAllLoansList and count hand back live flows. The resolved and unresolved reads wrap the dao
 * flow together with this repository in a flow class before converting. Writes go straight to the
 * dao.
 */
package com.nortatro.expensetracker.data.loan

import com.nortatro.expensetracker.data.transaction.TransactionEntity
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull

/**
 * Groups rows by loanId in order of first appearance and appends each loan's transactions in input
 * order. Example: rows A(t=2, out), A(t=1, in), B(t=3, out) give A with isIn true and transactions
 * [t2, t1], then B with isIn false.
 */
fun loanDetailFromData(data: List<LoanAndTransaction>): List<LoanDetail> {
    val loanDetails = mutableListOf<LoanDetail>()

    data.forEach {
        // The joined row carries no payment method or account, so those stay null.
        val transactionEntity = TransactionEntity(
            id = it.txId,
            amount = it.amount,
            isIn = it.isIn,
            userId = it.userId,
            categoryId = it.categoryId,
            loanId = it.loanId,
            createdAt = it.createdAt,
            label = it.txLabel,
            description = it.txDescription
        )

        // A linear search; -1 means this is the first row seen for the loan.
        var index = loanDetails.indexOfFirst { existing -> existing.loanId == it.loanId }
        // initialVal cannot be null, because the current row passes the filter itself, so the !!
        // below holds; on tied createdAt values the earliest such row in data wins.
        if (index == -1) {
            // The earliest transaction of the loan decides its flow direction
            val initialVal = data
                .filter { filterIt -> filterIt.loanId == it.loanId }
                .minByOrNull { minIt -> minIt.createdAt }

            // The index is taken before the add, so it points at the new entry.
            index = loanDetails.size
            loanDetails.add(
                LoanDetail(
                    loanId = it.loanId,
                    expectedDate = it.expectedDate,
                    clientId = it.clientId,
                    label = it.loanLabel,
                    description = it.loanDescription,
                    interestRate = it.interestRate,
                    rejectedDate = it.rejectedDate,
                    rejectedReason = it.rejectedReason,
                    isIn = initialVal!!.isIn
                )
            )
        }

        // LoanDetail is copied and written back, because copy builds a new object instead of
        // changing the stored one.
        loanDetails[index] = loanDetails[index].copy(transactionEntities = loanDetails[index].transactionEntities + transactionEntity)
    }

    // Runs only after all rows are grouped, so recalculateWith sees each loan's full transaction
    // list; empty input yields an empty list.
    return loanDetails.map { it.recalculateWith(it.transactionEntities) }
}

class OfflineLoanRepository(private val loanDao: LoanDao) : LoanRepository {
    override suspend fun getAllLoans(userId: UUID): List<LoanDetail> {
        val ltxs = loanDao.getAllLoans(userId).first()
        return loanDetailFromData(ltxs)
    }

    override suspend fun getAllLoansOf(userId: UUID, clientId: UUID): List<LoanDetail> {
        val ltxs = loanDao.getAllLoansOf(userId, clientId).first()
        return loanDetailFromData(ltxs)
    }

    // A loan is resolved once it was rejected or its incoming and outgoing amounts balance out.
    private fun getLoanIsResolved(ltx: List<LoanAndTransaction>): Boolean {
        if(ltx.isEmpty())
            return false
        // Only the first row's rejectedDate is read, and a rejected loan counts as resolved
        // whatever its sums are.
        if(ltx[0].rejectedDate != null)
            return true
        var inSum = BigDecimal.ZERO
        var outSum = BigDecimal.ZERO

        ltx.forEach {
            if(it.isIn)
                inSum += it.amount
            else
                outSum += it.amount
        }

        // compareTo ignores scale, unlike BigDecimal.equals, so 100.0 in against 60 plus 40 out
        // counts as balanced.
        return inSum.compareTo(outSum) == 0
    }

    // Keeps only the rows of loans whose resolved state matches filterResolved.
    fun loanStatusFilter(ltx: List<LoanAndTransaction>, filterResolved: Boolean) :List<LoanAndTransaction> =
        ltx.groupBy { it.loanId }
            .filter { getLoanIsResolved(it.value) == filterResolved }
            .flatMap { it.value }

    /**
     * The dao flow and this repository go into the wrapping flow, and its first emitted list is
     * then converted.
     */
    override suspend fun getAllResolvedLoans(userId: UUID): List<LoanDetail> =
        loanDetailFromData(
            AllResolvedLoansFlow(loanDao.getAllLoans(userId), this)
                .first()
        )

    override suspend fun getResolvedLoansOf(userId: UUID, clientId: UUID): List<LoanDetail> =
        loanDetailFromData(
            ResolvedLoansOfFlow(loanDao.getAllLoansOf(userId, clientId), this)
                .first()
        )

    override suspend fun getUnresolvedLoansOf(userId: UUID, clientId: UUID): List<LoanDetail> =
        loanDetailFromData(
            UnresolvedLoansOfFlow(loanDao.getAllLoansOf(userId, clientId), this)
                .first()
        )

    override suspend fun getAllUngroupedLoans(userId: UUID): List<LoanDetail> {
        val ltxs = loanDao.getAllUngroupedLoans(userId).first()
        return loanDetailFromData(ltxs)
    }

    override suspend fun getUnresolvedUngroupedLoans(userId: UUID): List<LoanDetail> =
        loanDetailFromData(
            UnresolvedUngroupedLoansFlow(loanDao.getAllUngroupedLoans(userId), this)
                .first()
        )

    override fun getLoanById(loanId: UUID): Flow<LoanEntity?> =
        loanDao.getLoanById(loanId)

    /**
     * This is null when the dao emits no rows for the id.
     */
    override suspend fun getLoanDetailById(loanId: UUID): LoanDetail? =
        loanDetailFromData(loanDao.getLoanDetailById(loanId).first()).firstOrNull()

    /**
     * This is false when the flow completes without a value or emits null or zero.
     */
    override suspend fun getIsLoanCancelled(loanId: UUID): Boolean =
        (loanDao.getIsLoanCancelled(loanId).firstOrNull() ?: 0) > 0

    /**
     * The function suspends but returns the dao's live count flow without collecting it.
     */
    override suspend fun count(userId: UUID): Flow<Int> =
        loanDao.count(userId)

    override suspend fun insertLoan(loanEntity: LoanEntity) {
        loanDao.insertLoan(loanEntity)
    }

    override suspend fun updateLoan(loanEntity: LoanEntity) {
        loanDao.updateLoan(loanEntity)
    }

    override suspend fun deleteLoan(loanEntity: LoanEntity) {
        loanDao.deleteLoan(loanEntity)
    }

    override suspend fun deleteAllLoans(userId: UUID) {
        loanDao.deleteAll(userId)
    }

    override fun getAllLoansList(): Flow<List<LoanEntity>> = loanDao.getAllLoansList()

}
