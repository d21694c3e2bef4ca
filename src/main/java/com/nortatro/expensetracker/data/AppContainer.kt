/*
 * Declares the repositories the rest of the app reaches stored data through, one read-only
 * property per kind of record, seven in all. Callers depend on this interface rather than on how
 * each repository is built or what storage lies behind it.
 */
package com.nortatro.expensetracker.data

import com.nortatro.expensetracker.data.account.AccountsRepository
import com.nortatro.expensetracker.data.asset.AssetRepository
import com.nortatro.expensetracker.data.category.CategoryRepository
import com.nortatro.expensetracker.data.client.ClientRepository
import com.nortatro.expensetracker.data.loan.LoanRepository
import com.nortatro.expensetracker.data.payment.PaymentsRepository
import com.nortatro.expensetracker.data.transaction.TransactionsRepository

interface AppContainer {
    val transactionsRepository: TransactionsRepository
    val accountsRepository: AccountsRepository
    val categoriesRepository: CategoryRepository
    val assetsRepository: AssetRepository
    val loanRepository: LoanRepository
    val clientRepository: ClientRepository
    val paymentsRepository: PaymentsRepository
}
