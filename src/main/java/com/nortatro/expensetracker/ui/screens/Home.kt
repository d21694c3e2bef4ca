/*
 * Shows the home area: a Scaffold with a bottom tab bar, a floating add button and a nested
 * NavHost for the five home tabs, whose controller is published to AppState. On entering
 * composition, an effect reads the saved currency and selected user id from the data store and,
 * unless AppState already holds that user, runs loadUserData. loadUserData fills AppState's
 * categories, payment methods, accounts and account-to-method links before it sets the user. Until
 * AppState has a selected user, only a loading icon is drawn. Each tab switch goes through one
 * navigate lambda that saves and restores per-tab state.
 */
package com.nortatro.expensetracker.ui.screens

import android.os.Build
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBarDefaults
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.rememberCoroutineScope
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.account.AccountsRepository
import com.nortatro.expensetracker.data.category.CategoryRepository
import com.nortatro.expensetracker.data.payment.PaymentsRepository
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.routes.homeRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.LoadingIcon
import com.nortatro.expensetracker.ui.screens.home.AnalyticsScreen
import com.nortatro.expensetracker.ui.screens.home.DashboardScreen
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.Currency
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Tabs in bar order. A tab is shown as selected only when the current route equals its id, so each
 * id must match a route registered in HomeScreen's NavHost. The expenses entry uses the same
 * drawable twice, so its icon does not change when selected.
 */
val actions =
    listOf(
        BottomRoute(
            R.drawable.rounded_dashboard_24,
            R.drawable.round_dashboard_24,
            homeRoutes.dashboard.name,
            homeRoutes.dashboard.id
        ),
        BottomRoute(
            R.drawable.rounded_analytics_24,
            R.drawable.round_analytics_24,
            homeRoutes.analytics.name,
            homeRoutes.analytics.id
        ),
        BottomRoute(
            R.drawable.round_swap_horiz_24,
            R.drawable.round_swap_horiz_24,
            homeRoutes.expenses.name,
            homeRoutes.expenses.id
        ),
        BottomRoute(
            R.drawable.rounded_request_quote_24,
            R.drawable.round_request_quote_24,
            homeRoutes.loans.name,
            homeRoutes.loans.id
        ),
        BottomRoute(
            R.drawable.rounded_settings_24,
            R.drawable.round_settings_24,
            homeRoutes.settings.name,
            homeRoutes.settings.id
        ),
    )

@Composable
fun HomeScreen(navigateTo: (String) -> Unit) {
    // Written by the effect from the data store; may stay null when no id is stored, which makes
    // loadUserData fall back to the first account.
    var selectedUserId by remember {
        mutableStateOf<UUID?>(null)
    }
    // Reading the collected state here recomposes HomeScreen whenever AppState.stateFlow emits.
    // The effect below captures this value from the composition in which it started.
    val selectedUser = AppState.stateFlow.collectAsState().value.selectedUser
    val context = LocalContext.current
    val appDataContainer = AppDataContainer(context)
    val accountsRepository = appDataContainer.accountsRepository
    val categoriesRepository = appDataContainer.categoriesRepository
    val paymentsRepository = appDataContainer.paymentsRepository
    val appDataStore = AppDataStore(context)

    val navController = rememberNavController()
    val backStackEntry by navController.currentBackStackEntryAsState()

    // Lets code outside this composable switch home tabs through AppState; it is reassigned only
    // if the controller instance changes.
    LaunchedEffect(navController) {
        AppState.homeNavController = navController
    }

    val snackbarHostState =
        remember { SnackbarHostState() }
    val coroutineScope = rememberCoroutineScope()

    // Keyed on Unit: appDataStore is a new object on every recomposition, so keying on it reran
    // this effect each time. It still runs again whenever home re-enters composition.
    LaunchedEffect(Unit) {
        val defaultCurrency = appDataStore.getCurrency()
        // When the stored text is not empty, it must exactly match a Currency constant name,
        // because valueOf is case-sensitive.
        if (defaultCurrency.isNotEmpty()) {
            try {
                AppState.defaultCurrency = Currency.valueOf(defaultCurrency)
            } catch (e: IllegalArgumentException) {
                // Unknown currency names keep the current default
            }
        }
        selectedUserId = appDataStore.getSelectedUserId()
        // Skips the reload when AppState already holds the stored user, for example when home
        // re-enters composition after another screen. A null user always triggers a load.
        if (selectedUser == null || selectedUser.id != selectedUserId) {
            // The scope belongs to this composition, so the load is cancelled if HomeScreen leaves
            // composition before it finishes.
            coroutineScope.launch {
                loadUserData(
                    selectedUserId,
                    accountsRepository,
                    categoriesRepository,
                    appDataStore,
                    paymentsRepository
                )
            }
        }
    }

    // Nothing below runs until a user exists, so the NavHost has no graph yet. If there are no
    // accounts, loadUserData returns without setting a user, and the loading icon stays.
    if (selectedUser == null) {
        LoadingIcon(modifier = Modifier.fillMaxSize())
        return
    }
    // Null until the NavHost has set its graph; it drives both the tab highlight and the floating
    // button.
    val currentDestination = backStackEntry?.destination
    val currentRoute = currentDestination?.route

    val homeRoute = homeRoutes.dashboard.id
    // Example: from dashboard, tap Analytics, then Loans. popUpTo removes Analytics and saves its
    // state, so Back from Loans returns to the dashboard. launchSingleTop stops a second tap on
    // the current tab from stacking a copy. Remembering the lambda keeps one instance for the bar
    // and the dashboard across recompositions.
    val navigateHomeTab = remember(navController, homeRoute) {
        { route: String ->
            navController.navigate(route) {
                popUpTo(homeRoute) {
                    saveState = true
                }
                launchSingleTop = true
                // A tab selected again gets back the state saved when it was left.
                restoreState = true
            }
        }
    }

    Scaffold(
        bottomBar = {
            val containerColor =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) Color.Transparent else NavigationBarDefaults.containerColor
            NavigationBar(
                containerColor = containerColor
            ) {
                homeBottomBarItems(currentRoute, navigateHomeTab)
            }
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            val isLoansRoute = currentRoute == homeRoutes.loans.id
            AnimatedVisibility(
                visible = currentRoute != homeRoutes.settings.id,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                homeFloatingButton(currentRoute, navigateTo, isLoansRoute)
            }
        }
    ) { contentPadding ->
        Column(modifier = Modifier.padding(contentPadding)) {

            NavHost(
                navController,
                homeRoute
            ) {
                composable(homeRoutes.dashboard.id) {
                    // Gets both the outer navigateTo for app-level screens and navigateHomeTab to
                    // switch tabs from within the dashboard.
                    DashboardScreen(navigateTo, navigateHomeTab)
                }

                composable(homeRoutes.analytics.id) {
                    AnalyticsScreen()
                }

                // The wrappers are invoked, not handed over as the content: compiled, a class that
                // implements a composable function type lacks the invoke that navigation calls.
                composable(homeRoutes.expenses.id) { ExpensesComposable(navigateTo)(this, it) }

                composable(homeRoutes.loans.id) { LoansComposable(navigateTo)(this, it) }

                composable(homeRoutes.settings.id) { SettingsComposable(navigateTo)(this, it) }
            }
        }
    }
}

/**
 * Makes the stored account the selected user and loads its categories and payment data into
 * AppState. With no stored id, or one whose account is gone, the first account is taken and its id
 * stored instead. The user is set last, so screens waiting on it find its data already there.
 */
suspend fun loadUserData(
    selectedUserId: UUID?,
    accountsRepository: AccountsRepository,
    categoriesRepository: CategoryRepository,
    appDataStore: AppDataStore,
    paymentsRepository: PaymentsRepository
) {
    // Resolution order: if the stored id's account exists, it is used. If the id is null or its
    // account is gone, the first of all accounts is used. With no accounts at all, the function
    // returns and AppState is left untouched.
    val user = selectedUserId?.let { accountsRepository.getAccountStream(it).first() }
        ?: accountsRepository.getAllAccountsStream().first().firstOrNull()
        ?: return
    // Persists a fallback choice, so the next launch picks the same account without falling back
    // again.
    if (user.id != selectedUserId) appDataStore.updateSelectedUserId(user.id)
    // Each first() takes a single snapshot of its stream, so later changes to categories, methods
    // or accounts are not pushed into AppState by this function.
    AppState.categories = categoriesRepository.getAllCategoriesByUserStream(user.id).first()
    val paymentMethods = paymentsRepository.getPaymentMethodsStream(user.id).first()
    val accountsWithMethods = paymentsRepository.getAllAccountsWithMethodsStream(user.id).first()
    // The previous user's links go first, or replacing its methods and accounts would leave the
    // map pointing at ones that are gone, which AppState rejects.
    AppState.accountMethodIdsMap = emptyMap()
    AppState.paymentMethods = paymentMethods
    AppState.paymentAccounts = accountsWithMethods.map { it.account }
    // Maps each account id to its method ids, e.g. account A with methods m1 and m2 becomes A to
    // [m1, m2]. If an account id repeats, the later entry wins.
    AppState.accountMethodIdsMap =
        accountsWithMethods.associate { it.account.id to it.methods.map { method -> method.id } }
    AppState.selectedUser = user
}

/**
 * One bar item per home tab; the current tab shows its filled icon.
 */
@Composable
fun RowScope.homeBottomBarItems(currentRoute: String?, navigate: (String) -> Unit) {
    // Emits the items in list order into the NavigationBar's row.
    actions.forEach { action ->
        val selected = currentRoute == action.id
        NavigationBarItem(
            selected = selected,
            onClick = { navigate(action.id) },
            icon = {
                Icon(
                    imageVector = ImageVector.vectorResource(if (selected) action.activeIcon else action.icon),
                    contentDescription = action.name
                )
            },
            label = { Text(action.name) }
        )
    }
}

/**
 * Adds a loan on the loans tab and a transaction on every other tab.
 */
@Composable
fun homeFloatingButton(
    currentRoute: String?,
    navigateTo: (String) -> Unit,
    isLoansRoute: Boolean
) {
    // The click lambda is rebuilt only when one of its inputs changes, so a tab switch rebinds it
    // to the right target.
    val onAdd = remember(currentRoute, navigateTo, isLoansRoute) {
        {
            // These are app-level routes handled by the outer navigateTo, not by the home NavHost.
            navigateTo(if (isLoansRoute) appRoutes.addLoan.id else appRoutes.addTx.id)
        }
    }
    FloatingActionButton(onClick = onAdd) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.round_add_24),
            contentDescription = if (isLoansRoute) "Add Loan" else "Add Transaction"
        )
    }
}
