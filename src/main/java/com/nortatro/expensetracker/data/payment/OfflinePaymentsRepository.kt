/*
 * Exposes payment methods, accounts and their many-to-many links as dao Flows and forwards each
 * write to PaymentsDao. The per-user streams for methods and accounts filter the full tables in
 * memory. The combined method-and-account streams pass userId to the dao, which does the scoping
 * there.
 */
package com.nortatro.expensetracker.data.payment

import java.util.UUID

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class OfflinePaymentsRepository(private val dao: PaymentsDao): PaymentsRepository {
    /**
     * The user's methods plus those with no userId, as in the dao's userId-scoped relation queries.
     */
    override fun getPaymentMethodsStream(userId: UUID): Flow<List<PaymentMethodEntity>> =
        dao.getAllMethods().map { methods -> methods.filter { it.userId == userId || it.userId == null } }

    override fun getPaymentMethodStream(id: UUID): Flow<PaymentMethodEntity?> = dao.getMethod(id)

    /**
     * Accounts use the same rule, so an account with a null userId is listed for every user.
     */
    override fun getPaymentAccountsStream(userId: UUID): Flow<List<PaymentAccountEntity>> =
        dao.getAllAccounts().map { accounts -> accounts.filter { it.userId == userId || it.userId == null } }

    override fun getPaymentAccountStream(id: UUID): Flow<PaymentAccountEntity?> = dao.getAccount(id)

    override fun getMethodWithAccountsStream(id: UUID): Flow<PaymentMethodWithAccounts?> = dao.getMethodWithAccounts(id)
    /**
     * The dao query receives userId and does the scoping, with no in-memory filter here.
     */
    override fun getAllMethodsWithAccountsStream(userId: UUID): Flow<List<PaymentMethodWithAccounts>> = dao.getAllMethodsWithAccountsStream(userId)


    override fun getAccountWithMethodsStream(id: UUID): Flow<PaymentAccountWithMethods?> = dao.getAccountWithMethods(id)

    override fun getAllAccountsWithMethodsStream(userId: UUID): Flow<List<PaymentAccountWithMethods>> = dao.getAccountsWithMethods(userId)

    override suspend fun insertPaymentMethod(method: PaymentMethodEntity) {
        dao.insertMethod(method)
    }


    override suspend fun insertPaymentAccount(account: PaymentAccountEntity) {
        dao.insertAccount(account)
    }

    /**
     * Linking adds one cross-ref row, keyed by the method and account pair.
     */
    override suspend fun attachMethodToAccount(methodId: UUID, accountId: UUID) {
        dao.insertCrossRef(PaymentMethodAccountCrossRef(methodId, accountId))
    }

    override suspend fun detachMethodFromAccount(
        methodId: UUID,
        accountId: UUID
    ) {
        // The cross-ref is matched on its composite key, so a new object with the same two ids
        // identifies the stored link.
        dao.deleteCrossRef(PaymentMethodAccountCrossRef(methodId, accountId))
    }

    override suspend fun updatePaymentMethod(method: PaymentMethodEntity) {
        dao.updateMethod(method)
    }


    override suspend fun updatePaymentAccount(account: PaymentAccountEntity) {
        dao.updateAccount(account)
    }


    override suspend fun deletePaymentMethod(method: PaymentMethodEntity) {
        dao.deleteMethod(method)
    }


    override suspend fun deletePaymentAccount(account: PaymentAccountEntity) {
        dao.deleteAccount(account)
    }


    /**
     * These three streams are not filtered by user and return every row in their tables.
     */
    override fun getAllMethods(): Flow<List<PaymentMethodEntity>> {
        return dao.getAllMethods()
    }

    override fun getAllAccounts(): Flow<List<PaymentAccountEntity>> {
        return dao.getAllAccounts()
    }

    override fun getAllCrossRefs(): Flow<List<PaymentMethodAccountCrossRef>> {
        return dao.getAllCrossRefs()
    }
}
