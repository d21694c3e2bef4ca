/*
 * Holds one snapshot of shared app state: the selected account, its categories, payment methods,
 * payment accounts and their method ids, the default currency, the transaction, loan or client in
 * focus, the applied filter and two navigation controllers.
 */
package com.nortatro.expensetracker.store

import androidx.navigation.NavController
import com.nortatro.expensetracker.classes.TxFilter
import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanDetail
import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.util.Currency
import java.util.UUID

/**
 * Every property defaults to null, so AppStateData() is a state with nothing set; because all
 * properties are read-only, a changed state is a new instance, for example from copy().
 */
data class AppStateData(
    val selectedUser: AccountEntity? = null,
    val categories: List<CategoryEntity>? = null,
    val paymentMethods: List<PaymentMethodEntity>? = null,
    val paymentAccounts: List<PaymentAccountEntity>? = null,
    val paymentAccountMethodIds: Map<UUID, List<UUID>>? = null,
    val defaultCurrency: Currency? = null,
    val editingTx: TransactionEntity? = null,
    val editingLoan: LoanDetail? = null,
    val clientEntityDetail: ClientEntity? = null,
    val appliedTxFilter: TxFilter? = null,
    val homeNavController: NavController? = null,
    val stackNavController: NavController? = null
)
