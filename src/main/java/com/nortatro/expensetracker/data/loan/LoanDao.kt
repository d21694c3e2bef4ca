/*
 * Defines Room access to the loans table: single-row writes, an existence check, a per-user count
 * and delete, and joined reads that pair each loan with its transactions and optional client.
 * Reads return Flow, which Room re-runs and re-emits when the queried tables change. Writes are
 * suspend calls.
 */
package com.nortatro.expensetracker.data.loan

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import java.util.UUID
import kotlinx.coroutines.flow.Flow

@Dao
interface LoanDao {
    /**
     * REPLACE means inserting a loan whose primary key already exists deletes the old row and
     * writes the new one instead of failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLoan(loanEntity: LoanEntity)

    /**
     * Update and delete match rows by the entity's primary key; a key with no row changes nothing.
     */
    @Update
    suspend fun updateLoan(loanEntity: LoanEntity)

    @Delete
    suspend fun deleteLoan(loanEntity: LoanEntity)

    @Query("SELECT * from loans ORDER BY expected_date DESC")
    fun getAllLoansList(): Flow<List<LoanEntity>>

    /**
     * Emits 1 while a loan row with this id exists and 0 otherwise, reading nothing but loan_id.
     */
    @Query("SELECT EXISTS(SELECT * FROM loans WHERE loan_id = :loanId)")
    fun getIsLoanCancelled(loanId: UUID): Flow<Int>

    @Query("SELECT COUNT(*) FROM loans WHERE user_id = :userId")
    fun count(userId: UUID): Flow<Int>

    /**
     * The inner join drops loans that have no transaction and repeats a loan once per transaction.
     * The left join keeps loans with no matching client, and the user filter applies to the
     * transaction's user_id. This variant keeps only loans whose client_id is null.
     */
    @Query("""
        SELECT l.loan_id, l.expected_date, l.client_id, c.name as loan_label, 
        t.label as tx_label, 
        l.description AS loan_description, t.description AS tx_description, 
        l.interest_rate, l.rejected_date, l.rejected_reason,
        t.transaction_id as tx_id, t.amount, t.created_at, t.is_in, t.user_id, t.category_id
        FROM loans l 
        INNER JOIN transactions t ON t.loan_id = l.loan_id 
        LEFT JOIN clients c ON l.client_id = c.client_id
        WHERE t.user_id = :userId AND l.client_id IS NULL
        ORDER BY t.created_at DESC
        """)
    fun getAllUngroupedLoans(userId: UUID): Flow<List<LoanAndTransaction>>

    @Query("""
        SELECT l.loan_id, l.expected_date, l.client_id, c.name as loan_label, 
        t.label as tx_label, 
        l.description AS loan_description, t.description AS tx_description, 
        l.interest_rate, l.rejected_date, l.rejected_reason,
        t.transaction_id as tx_id, t.amount, t.created_at, t.is_in, t.user_id, t.category_id
        FROM loans l 
        INNER JOIN transactions t ON t.loan_id = l.loan_id 
        LEFT JOIN clients c ON l.client_id = c.client_id
        WHERE t.user_id = :userId
        ORDER BY t.created_at DESC
        """)
    fun getAllLoans(userId: UUID): Flow<List<LoanAndTransaction>>

    /**
     * Same join, limited to one user's loans for one client, newest transaction first.
     */
    @Query("""
        SELECT l.loan_id, l.expected_date, l.client_id, c.name as loan_label, 
        t.label as tx_label, 
        l.description AS loan_description, t.description AS tx_description, 
        l.interest_rate, l.rejected_date, l.rejected_reason,
        t.transaction_id as tx_id, t.amount, t.created_at, t.is_in, t.user_id, t.category_id
        FROM loans l 
        INNER JOIN transactions t ON t.loan_id = l.loan_id 
        LEFT JOIN clients c ON l.client_id = c.client_id
        WHERE t.user_id = :userId AND l.client_id = :clientId
        ORDER BY t.created_at DESC
        """)
    fun getAllLoansOf(userId: UUID, clientId: UUID): Flow<List<LoanAndTransaction>>

    /**
     * There is no user filter here: every transaction row of the loan is returned, newest first,
     * or an empty list if the loan is absent or has no transaction.
     */
    @Query("""
        SELECT l.loan_id, l.expected_date, l.client_id, c.name as loan_label, 
        t.label as tx_label, 
        l.description AS loan_description, t.description AS tx_description, 
        l.interest_rate, l.rejected_date, l.rejected_reason,
        t.transaction_id as tx_id, t.amount, t.created_at, t.is_in, t.user_id, t.category_id
        FROM loans l 
        INNER JOIN transactions t ON t.loan_id = l.loan_id 
        LEFT JOIN clients c ON l.client_id = c.client_id
        WHERE l.loan_id = :loanId
        ORDER BY t.created_at DESC
        """)
    fun getLoanDetailById(loanId: UUID): Flow<List<LoanAndTransaction>>

    @Query("SELECT * from loans WHERE loan_id = :loanId")
    fun getLoanById(loanId: UUID): Flow<LoanEntity?>

    @Query("DELETE FROM loans WHERE user_id = :userId")
    suspend fun deleteAll(userId: UUID)
}
