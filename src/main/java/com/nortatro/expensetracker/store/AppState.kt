/*
 * Keeps the app's shared UI state as one immutable AppStateData snapshot that is replaced, never
 * edited in place. Each change goes through updateState. It builds the next snapshot and checks
 * that the method-to-account map points only at existing payment methods and accounts. It then
 * publishes the snapshot to a StateFlow, a Compose state and the registered observers, in that
 * order. The companion works on one lazily created instance: its getters read the Compose copy and
 * its setters go through updateState, and payment edits rewrite the map so the check keeps
 * passing.
 */
package com.nortatro.expensetracker.store

import androidx.compose.runtime.mutableStateOf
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

    /**
     * Holds the latest snapshot, which state exposes read-only to collectors. Only updateState and
     * resetState write to it.
     */
    private val _state = MutableStateFlow(AppStateData())
    val state: StateFlow<AppStateData> = _state.asStateFlow()
    // The companion's properties read this copy of _state, so a composable that reads one of them
    // recomposes when it changes.
    private val composeState = mutableStateOf(_state.value)
    /**
     * Each observer is called synchronously, in the order added, after both state copies already
     * hold the new snapshot.
     */
    private val observers: MutableList<AppStateObserver> = mutableListOf()
    companion object {
        private var INSTANCE: AppState? = null
        // Builds the instance on the first call and returns that same one afterwards. Every
        // companion member acts on this instance.
        fun get(): AppState {
            return INSTANCE ?: AppState().also { INSTANCE = it }
        }

        val stateFlow: StateFlow<AppStateData> get() = get().state
        // Reads the Compose copy rather than the flow. updateState sets both together, so they
        // match after each update.
        fun getCurrentState(): AppStateData = get().composeState.value
        // Writes both copies directly, so the reference check is skipped and observers are not
        // told of the reset.
        fun resetState() {
            get()._state.value = AppStateData()
            get().composeState.value = AppStateData()
        }

        var selectedUser: AccountEntity?
            get() = getCurrentState().selectedUser
            set(accountEntity) {
                get().updateState { it.copy(selectedUser = accountEntity) }
            }

        var categories: List<CategoryEntity>?
            get() = getCurrentState().categories
            set(categories) {
                get().updateState { it.copy(categories = categories) }
            }
        // Expense categories are those with isIn false. A null list stays null here instead of
        // becoming empty.
        val expenseCategories: List<CategoryEntity>?
            get() = getCurrentState().categories?.filter { !it.isIn }
        val incomeCategories: List<CategoryEntity>?
            get() = getCurrentState().categories?.filter {it.isIn}
        //Payment Methods S T A R T
        // Unset and empty both come back as an empty list.
        var paymentMethods: List<PaymentMethodEntity>
            get() = getCurrentState().paymentMethods ?: emptyList()
            set(methods) {
                get().updateState { it.copy(paymentMethods = methods) }
            }
        // Appending leaves the map untouched, so a new method belongs to no account until
        // attachMethodToAccount is called.
        fun addPaymentMethod(method: PaymentMethodEntity) {
            get().updateState {
                val newMethods = (it.paymentMethods ?: emptyList()) + method
                it.copy(paymentMethods = newMethods)
            }
        }

        // Removing only the method would leave its id in an account's list and make validation
        // throw, so the id is also stripped from every list in the map. For example, {A: [m1, m2]}
        // becomes {A: [m2]} when m1 is deleted.
        fun deletePaymentMethod(methodId: UUID) {
            get().updateState {
                val newMethods = (it.paymentMethods ?: emptyList()).filter { method ->
                    method.id != methodId
                }
                // A null map becomes an empty map here, so after a delete this field is not null.
                val newMap = it.paymentAccountMethodIds?.mapValues { entry ->
                    entry.value.filter { id -> id != methodId }
                } ?: emptyMap()
                it.copy(paymentMethods = newMethods, paymentAccountMethodIds = newMap)
            }
        }
        //Payment Methods E N D

        //Payment Accounts S T A R T
        // Only the list is replaced by the setter, so every existing map key must still have an
        // account there, or it throws.
        var paymentAccounts: List<PaymentAccountEntity>
            get() = getCurrentState().paymentAccounts ?: emptyList()
            set(accounts) {
                get().updateState { it.copy(paymentAccounts = accounts) }
            }
        // Registers the account with an empty method list, so it shows up as a map key and
        // getMethodIdsForAccount returns an empty list for it. If the id is already a key, its
        // list is reset to empty.
        fun addPaymentAccount(account: PaymentAccountEntity) {
            get().updateState {
                val newAccounts = (it.paymentAccounts ?: emptyList()) + account
                val newMap = it.paymentAccountMethodIds?.toMutableMap()?.apply {
                    this[account.id] = emptyList()
                } ?: mapOf(account.id to emptyList())
                it.copy(paymentAccounts = newAccounts, paymentAccountMethodIds = newMap)
            }
        }

        // The key is dropped together with the account, because a key with no matching account
        // would fail validation. Payment method entities are kept.
        fun deletePaymentAccount(accountId: UUID) {
            get().updateState {
                val newAccounts = (it.paymentAccounts ?: emptyList()).filter { account ->
                    account.id != accountId
                }
                val newMap = it.paymentAccountMethodIds?.filterKeys { key -> key != accountId } ?: emptyMap()
                it.copy(paymentAccounts = newAccounts, paymentAccountMethodIds = newMap)
            }
        }
        //Payment Accounts E N D

        // =============================================
        // Mapping: Method ↔ Account
        // =============================================

        var accountMethodIdsMap: Map<UUID, List<UUID>>
            get() = getCurrentState().paymentAccountMethodIds ?: emptyMap()
            set(methodAccountsIds) {
                get().updateState { it.copy(paymentAccountMethodIds = methodAccountsIds) }
            }
        /// M E T H O D   <->   A C C O U N T   M A P P I N G
// Attach / Detach
        fun attachMethodToAccount(methodId: UUID, accountId: UUID) {
            // Works on a copy that the setter sends through updateState. An unknown account id or
            // method id throws, and nothing is stored.
            val currentMap = accountMethodIdsMap.toMutableMap()
            val currentMethodIds = currentMap[accountId] ?: emptyList()
            // There is no duplicate check: attaching m twice to A leaves [m, m], and
            // getMethodsForAccount then returns that method twice.
            val updatedMethodIds = currentMethodIds + methodId
            currentMap[accountId] = updatedMethodIds
            accountMethodIdsMap = currentMap
        }

        fun detachMethodFromAccount(methodId: UUID, accountId: UUID) {
            val currentMap = accountMethodIdsMap.toMutableMap()
            val currentMethodIds = currentMap[accountId] ?: emptyList()
            // List minus removes only the first match, so after a double attach of m, one detach
            // leaves [m]. Detaching from an account that has no key still writes an empty list
            // under it, which throws if that account is not in paymentAccounts.
            val updatedMethodIds = currentMethodIds - methodId
            currentMap[accountId] = updatedMethodIds
            accountMethodIdsMap = currentMap
        }

        // From methodId → get accountIds
        fun getAccountIdsForMethod(methodId: UUID): List<UUID> {
            // Scans every entry and keeps the accounts whose list holds the method. With {A: [m],
            // B: [n], C: [m]}, asking for m gives [A, C] in map iteration order.
            return getCurrentState().paymentAccountMethodIds
                ?.filterValues { it.contains(methodId) }
                ?.keys
                ?.toList()
                ?: emptyList()
        }

        // From methodId → get full PaymentAccountEntity list
        fun getAccountsForMethod(methodId: UUID): List<PaymentAccountEntity> {
            val accountIds = getAccountIdsForMethod(methodId)
            // Ids with no matching entity in paymentAccounts are dropped, so the result can be
            // shorter than the id list. Each lookup is a linear search.
            return accountIds.mapNotNull { accountId ->
                paymentAccounts.find { it.id == accountId }
            }
        }

        // From accountId → get methodIds
        fun getMethodIdsForAccount(accountId: UUID): List<UUID> {
            return getCurrentState().paymentAccountMethodIds?.get(accountId) ?: emptyList()
        }

        // From accountId → get full PaymentMethodEntity list
        fun getMethodsForAccount(accountId: UUID): List<PaymentMethodEntity> {
            val methodIds = getMethodIdsForAccount(accountId)
            // As with accounts, ids with no matching PaymentMethodEntity are skipped and order
            // follows the stored list.
            return methodIds.mapNotNull { methodId ->
                paymentMethods.find { it.id == methodId }
            }
        }

        //Edit stack start
        var editingTx: TransactionEntity?
            get() = getCurrentState().editingTx
            set(tx) {
                get().updateState { it.copy(editingTx = tx) }
            }
        fun clearEditingTx() {get().updateState { it.copy(editingTx = null) } }
        //Edit stack stop

        //Loan detail stack start
        var editingLoan: LoanDetail?
            get() = getCurrentState().editingLoan
            set(loan) {
                get().updateState { it.copy(editingLoan = loan) }
            }
        fun clearEditingLoan() = get().updateState { it.copy(editingLoan = null) }
        //Loan detail stack stop

        //Client detail S T A R T
        var clientDetail: ClientEntity?
            get() = getCurrentState().clientEntityDetail
            set(clientEntity) {
                get().updateState { it.copy(clientEntityDetail = clientEntity) }
            }

        fun clearClientDetail() {
            get().updateState { it.copy(clientEntityDetail = null) }
        }
        //Client detail E N D

        var defaultCurrency: Currency?
            get() = getCurrentState().defaultCurrency
            set(currency) {
                get().updateState { it.copy(defaultCurrency = currency) }
            }

        // NavController management
        var homeNavController: NavController?
            get() = getCurrentState().homeNavController
            set(navController) {
                get().updateState { it.copy(homeNavController = navController) }
            }
        var stackNavController: NavController?
            get() = getCurrentState().stackNavController
            set(navController) {
                get().updateState { it.copy(stackNavController = navController) }
            }
        var appliedTxFilter: TxFilter?
            get() = getCurrentState().appliedTxFilter
            set(filter) {
                get().updateState { it.copy(appliedTxFilter = filter) }
            }

    }

    /**
     * The update function receives the current snapshot and must return a new one, usually via
     * copy. If validation throws, the flow, the Compose copy and the observers are left untouched,
     * and the exception reaches whichever setter or helper called this.
     */
    private fun updateState(update: (AppStateData) -> AppStateData) {
        val newState = update(_state.value)
        // Validate state coherence
        validateStateChange(newState)
        _state.value = newState
        composeState.value = newState
        // Notify observers
        observers.forEach { it.onStateChanged(newState) }
    }

    /**
     * Runs two passes: every method id in every account's list must match a payment method, then
     * every map key must match a payment account. A null map passes. A null method or account list
     * counts as empty, so any reference to it fails.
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

    /**
     * Duplicates are allowed, so an observer added twice is called twice per change, and
     * removeObserver drops one copy per call.
     */
    fun addObserver(observer: AppStateObserver) {
        observers.add(observer)
    }

    fun removeObserver(observer: AppStateObserver) {
        observers.remove(observer)
    }

}
