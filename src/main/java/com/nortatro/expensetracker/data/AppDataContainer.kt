/*
 * Builds the repositories behind AppContainer from a Context. Each property is created lazily on
 * first read: it fetches the database through ExpenseTrackerDatabase.getDatabase and wraps the
 * matching DAO in an offline repository. Later reads return that same repository, since by lazy
 * caches the first result.
 */
package com.nortatro.expensetracker.data

import android.content.Context
import com.nortatro.expensetracker.data.account.AccountsRepository
import com.nortatro.expensetracker.data.account.OfflineAccountsRepository
import com.nortatro.expensetracker.data.asset.AssetRepository
import com.nortatro.expensetracker.data.asset.OfflineAssetRepository
import com.nortatro.expensetracker.data.category.CategoryRepository
import com.nortatro.expensetracker.data.category.OfflineCategoryRepository
import com.nortatro.expensetracker.data.client.ClientRepository
import com.nortatro.expensetracker.data.client.OfflineClientRepository
import com.nortatro.expensetracker.data.loan.LoanRepository
import com.nortatro.expensetracker.data.loan.OfflineLoanRepository
import com.nortatro.expensetracker.data.payment.OfflinePaymentsRepository
import com.nortatro.expensetracker.data.payment.PaymentsRepository
import com.nortatro.expensetracker.data.transaction.OfflineTransactionsRepository
import com.nortatro.expensetracker.data.transaction.TransactionsRepository

/**
 * The context is held for the container's lifetime and handed to getDatabase on each property's
 * first access.
 */
class AppDataContainer(private val context: Context) : AppContainer {

    /**
     * Default by lazy is synchronized, so concurrent first reads build one repository; a property
     * never read never touches the database.
     */
    override val accountsRepository: AccountsRepository by lazy {
        OfflineAccountsRepository(ExpenseTrackerDatabase.getDatabase(context).accountDao())
    }
    override val assetsRepository: AssetRepository by lazy {
        OfflineAssetRepository(ExpenseTrackerDatabase.getDatabase(context).assetDao())
    }
    override val categoriesRepository: CategoryRepository by lazy {
        OfflineCategoryRepository(ExpenseTrackerDatabase.getDatabase(context).categoryDao())
    }
    override val clientRepository: ClientRepository by lazy {
        OfflineClientRepository(ExpenseTrackerDatabase.getDatabase(context).clientDao())
    }
    override val loanRepository: LoanRepository by lazy {
        OfflineLoanRepository(ExpenseTrackerDatabase.getDatabase(context).loanDao())
    }
    /**
     * Transactions are backed by the DAO that expenseDao returns.
     */
    override val transactionsRepository: TransactionsRepository by lazy {
        OfflineTransactionsRepository(ExpenseTrackerDatabase.getDatabase(context).expenseDao())
    }
    override val paymentsRepository: PaymentsRepository by lazy {
        OfflinePaymentsRepository(ExpenseTrackerDatabase.getDatabase(context).paymentDao())
    }
}
