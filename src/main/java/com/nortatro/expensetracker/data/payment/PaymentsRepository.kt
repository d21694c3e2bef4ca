/*
 * Contract for payment data on top of PaymentsDao: create, update and delete methods and accounts,
 * link and unlink them, and observe them as Flows. Reads cover single rows, per-user lists, all
 * rows, and both directions of the many-to-many relation. Callers write through suspend functions
 * and see the result in any Flow they are collecting.
 */
package com.nortatro.expensetracker.data.payment

import java.util.UUID
import kotlinx.coroutines.flow.Flow

interface PaymentsRepository {

    // ------------------------
    // PaymentMethod
    // ------------------------
    suspend fun insertPaymentMethod(method: PaymentMethodEntity)
    suspend fun updatePaymentMethod(method: PaymentMethodEntity)
    suspend fun deletePaymentMethod(method: PaymentMethodEntity)

    /**
     * Emits null while no method has this id.
     */
    fun getPaymentMethodStream(id: UUID): Flow<PaymentMethodEntity?>
    /**
     * Scoped to one user, unlike getAllMethods below, which returns the rows of every user.
     */
    fun getPaymentMethodsStream(userId: UUID): Flow<List<PaymentMethodEntity>>
    fun getAllMethods(): Flow<List<PaymentMethodEntity>>

    // ------------------------
    // PaymentAccount
    // ------------------------
    suspend fun insertPaymentAccount(account: PaymentAccountEntity)
    suspend fun updatePaymentAccount(account: PaymentAccountEntity)
    suspend fun deletePaymentAccount(account: PaymentAccountEntity)

    fun getPaymentAccountStream(id: UUID): Flow<PaymentAccountEntity?>
    fun getPaymentAccountsStream(userId: UUID): Flow<List<PaymentAccountEntity>>
    fun getAllAccounts(): Flow<List<PaymentAccountEntity>>

    // ------------------------
    // Cross-Ref (Method <-> Account)
    // ------------------------
    suspend fun attachMethodToAccount(methodId: UUID, accountId: UUID)
    /**
     * Attach and detach take only the two ids, while the DAO's cross-ref methods take a
     * PaymentMethodAccountCrossRef, so an implementation has to build that object from the pair.
     */
    suspend fun detachMethodFromAccount(methodId: UUID, accountId: UUID)
    fun getAllCrossRefs(): Flow<List<PaymentMethodAccountCrossRef>>

    // ------------------------
    // Relations: Method -> Accounts
    // ------------------------
    fun getMethodWithAccountsStream(id: UUID): Flow<PaymentMethodWithAccounts?>
    /**
     * Lists the user's methods, each with the accounts currently linked to it.
     */
    fun getAllMethodsWithAccountsStream(userId: UUID): Flow<List<PaymentMethodWithAccounts>>

    // ------------------------
    // Relations: Account -> Methods (inverse of many-to-many)
    // ------------------------
    fun getAccountWithMethodsStream(id: UUID): Flow<PaymentAccountWithMethods?>
    fun getAllAccountsWithMethodsStream(userId: UUID): Flow<List<PaymentAccountWithMethods>>
}
