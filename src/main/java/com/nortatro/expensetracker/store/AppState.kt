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
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AppState @Inject constructor() {

    private val _state = MutableStateFlow(AppStateData())
    val state: StateFlow<AppStateData> = _state.asStateFlow()
    private val observers: MutableList<AppStateObserver> = mutableListOf()
    companion object {
        private var INSTANCE: AppState? = null
        // Every companion accessor goes through this lazily created instance.
        fun get(): AppState {
            return INSTANCE ?: AppState().also { INSTANCE = it }
        }

        fun getStateFlow(): StateFlow<AppStateData> = get().state
        fun getCurrentState(): AppStateData = get().state.value
        // Writes directly, so it skips validation and does not notify observers.
        fun resetState() {
            get()._state.value = AppStateData()
        }

        fun getSelectedUser(): AccountEntity?  = get().state.value.selectedUser
        fun setSelectedUser(accountEntity: AccountEntity ) {
            get().updateState { it.copy(selectedUser = accountEntity) }
        }

        fun getCategories(): List<CategoryEntity>? = get().state.value.categories
        // Expense categories are those with isIn false. The result is null, not empty, while
        // categories are unset.
        fun getExpenseCategories(): List<CategoryEntity>? =
            get().state.value.categories?.filter { !it.isIn }
        fun getIncomeCategories(): List<CategoryEntity>? =
            get().state.value.categories?.filter {it.isIn}
        fun setCategories(categories: List<CategoryEntity>) {
            get().updateState { it.copy(categories = categories) }
        }
        //Payment Methods S T A R T
        fun getPaymentMethods(): List<PaymentMethodEntity> {
            // Unset and empty both come back as an empty list.
            return getCurrentState().paymentMethods ?: emptyList()
        }
        fun addPaymentMethod(method: PaymentMethodEntity) {
            get().updateState {
                val newMethods = (it.paymentMethods ?: emptyList()) + method
                it.copy(paymentMethods = newMethods)
            }
        }

        fun setPaymentMethods(methods: List<PaymentMethodEntity>) {
            get().updateState { it.copy(paymentMethods = methods) }
        }

        fun deletePaymentMethod(methodId: UUID) {
            get().updateState {
                val newMethods = (it.paymentMethods ?: emptyList()).filter { accountMethodId ->
                    accountMethodId.id != methodId
                }
                // Every account's list has to drop the method id along with the method itself, or
                // validation rejects the update.
                val newMap = it.paymentAccountMethodIds?.mapValues { entry ->
                    entry.value.filter { id -> id != methodId }
                } ?: emptyMap()
                it.copy(paymentMethods = newMethods, paymentAccountMethodIds = newMap)
            }
        }
        //Payment Methods E N D

        //Payment Accounts S T A R T
        fun getPaymentAccounts(): List<PaymentAccountEntity> {
            return getCurrentState().paymentAccounts ?: emptyList()
        }
        fun addPaymentAccount(account: PaymentAccountEntity) {
            get().updateState {
                val newAccounts = (it.paymentAccounts ?: emptyList()) + account
                // Each new account gets an empty method list. A null map becomes a map with only
                // this entry.
                val newMap = it.paymentAccountMethodIds?.toMutableMap()?.apply {
                    this[account.id] = emptyList()
                } ?: mapOf(account.id to emptyList())
                it.copy(paymentAccounts = newAccounts, paymentAccountMethodIds = newMap)
            }
        }

        // Only the list is replaced, so every existing map key must still have an account here, or
        // this throws.
        fun setPaymentAccounts(accounts: List<PaymentAccountEntity>) {
            get().updateState { it.copy(paymentAccounts = accounts) }
        }

        fun deletePaymentAccount(accountId: UUID) {
            get().updateState {
                val newAccounts = (it.paymentAccounts ?: emptyList()).filter { account ->
                    account.id != accountId
                }
                // Drops the account's entry so no map key is left without an account, which
                // validation would reject.
                val newMap = it.paymentAccountMethodIds?.filterKeys { key -> key != accountId } ?: emptyMap()
                it.copy(paymentAccounts = newAccounts, paymentAccountMethodIds = newMap)
            }
        }
        //Payment Accounts E N D

        // =============================================
        // Mapping: Method ↔ Account
        // =============================================

        fun setAccountMethodIdsMap( methodAccountsIds: Map<UUID, List<UUID>>) {
            get().updateState { it.copy(paymentAccountMethodIds = methodAccountsIds) }
        }
        fun getAccountMethodIdsMap(): Map<UUID, List<UUID>> {
            return getCurrentState().paymentAccountMethodIds ?: emptyMap()
        }
        /// M E T H O D   <->   A C C O U N T   M A P P I N G
// Attach / Detach
        fun attachMethodToAccount(methodId: UUID, accountId: UUID) {
            // The whole map is rebuilt from a snapshot and written back through the validated
            // setter. The account and the method must both exist, or this throws.
            val currentMap = getAccountMethodIdsMap().toMutableMap()
            val currentMethodIds = currentMap[accountId] ?: emptyList()
            // Appends without checking, so attaching twice lists the method twice.
            val updatedMethodIds = currentMethodIds + methodId
            currentMap[accountId] = updatedMethodIds
            setAccountMethodIdsMap(currentMap)
        }

        fun detachMethodFromAccount(methodId: UUID, accountId: UUID) {
            val currentMap = getAccountMethodIdsMap().toMutableMap()
            val currentMethodIds = currentMap[accountId] ?: emptyList()
            // List minus removes only the first occurrence, so one detach undoes one attach. The
            // key stays, even with an empty list.
            val updatedMethodIds = currentMethodIds - methodId
            currentMap[accountId] = updatedMethodIds
            setAccountMethodIdsMap(currentMap)
        }

        // From methodId → get accountIds
        fun getAccountIdsForMethod(methodId: UUID): List<UUID> {
            // Result order follows the map's iteration order. It is empty when the map is null or
            // no account lists the method.
            return getCurrentState().paymentAccountMethodIds
                ?.filterValues { it.contains(methodId) }
                ?.keys
                ?.toList()
                ?: emptyList()
        }

        // From methodId → get full PaymentAccountEntity list
        fun getAccountsForMethod(methodId: UUID): List<PaymentAccountEntity> {
            val accountIds = getAccountIdsForMethod(methodId)
            // Ids with no matching account are dropped instead of yielding null.
            return accountIds.mapNotNull { accountId ->
                getPaymentAccounts().find { it.id == accountId }
            }
        }

        // From accountId → get methodIds
        fun getMethodIdsForAccount(accountId: UUID): List<UUID> {
            return getCurrentState().paymentAccountMethodIds?.get(accountId) ?: emptyList()
        }

        // From accountId → get full PaymentMethodEntity list
        fun getMethodsForAccount(accountId: UUID): List<PaymentMethodEntity> {
            val methodIds = getMethodIdsForAccount(accountId)
            // Ids with no matching method are dropped, so the result can be shorter than the id
            // list.
            return methodIds.mapNotNull { methodId ->
                getPaymentMethods().find { it.id == methodId }
            }
        }

        //Edit stack start
        fun getEditingTx(): TransactionEntity? = get().state.value.editingTx
        fun setEditingTx(tx: TransactionEntity) {
            get().updateState { it.copy(editingTx = tx) }
        }
        fun clearEditingTx() {get().updateState { it.copy(editingTx = null) } }
        //Edit stack stop

        //Loan detail stack start
        fun getEditingLoan(): LoanDetail? = get().state.value.editingLoan
        fun setEditingLoan(loan: LoanDetail) {
            get().updateState { it.copy(editingLoan = loan) }
        }
        fun clearEditingLoan() = get().updateState { it.copy(editingLoan = null) }
        //Loan detail stack stop

        //Client detail S T A R T
        fun getClientDetail(): ClientEntity? { return get().state.value.clientEntityDetail }
        fun setClientDetail(clientEntity: ClientEntity) {
            get().updateState { it.copy(clientEntityDetail = clientEntity) }
        }

        fun clearClientDetail() {
            get().updateState { it.copy(clientEntityDetail = null) }
        }
        //Client detail E N D

        fun getDefaultCurrency(): Currency? = get().state.value.defaultCurrency
        fun setDefaultCurrency(currency: Currency?) {
            get().updateState { it.copy(defaultCurrency = currency) }
        }

        // NavController management
        fun getHomeNavController(): NavController? = get().state.value.homeNavController
        fun setHomeNavController(navController: NavController) {
            get().updateState { it.copy(homeNavController = navController) }
        }
        fun getStackNavController(): NavController? = get().state.value.stackNavController
        fun setStackNavController(navController: NavController) {
            get().updateState { it.copy(stackNavController = navController) }
        }
        fun setAppliedTxFilter(filter: TxFilter) {
            get().updateState { it.copy(appliedTxFilter = filter) }
        }
        fun getAppliedTxFilter(): TxFilter? { return get().state.value.appliedTxFilter }

    }

    /**
     * Validation runs before the assignment, so a rejected update throws IllegalArgumentException,
     * leaves the current state as it was and notifies no observer.
     */
    private fun updateState(update: (AppStateData) -> AppStateData) {
        val newState = update(_state.value)
        // Validate state coherence
        validateStateChange(newState)
        // Observers run synchronously after the StateFlow already holds newState, in the order
        // they were added.
        _state.value = newState
        // Notify observers
        observers.forEach { it.onStateChanged(newState) }
    }

    /**
     * Every method id listed under an account must exist in paymentMethods, and every map key must
     * exist in paymentAccounts. An absent map passes.
     */
    private fun validateStateChange(newState: AppStateData) {
        newState.paymentAccountMethodIds?.forEach { (_, methodIds) ->
            methodIds.forEach { methodId ->
                if (!newState.paymentMethods.orEmpty().any { it.id == methodId }) {
                    throw IllegalArgumentException("Invalid payment method reference")
                }
            }
        }
        newState.paymentAccountMethodIds?.keys?.forEach { accountId ->
            if (!newState.paymentAccounts.orEmpty().any { it.id == accountId }) {
                throw IllegalArgumentException("Invalid payment account reference")
            }
        }
    }

    fun addObserver(observer: AppStateObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: AppStateObserver) {
        observers.remove(observer)
    }

}
