/*
 * Sets up the app's full-screen root surface and its navigation graph. NavUI first reads the
 * number of accounts from the accounts repository and shows only a loading icon while that count
 * is still -1. Once the count is known, it starts at onboarding when there are no accounts and at
 * home otherwise. The nav controller is published to AppState so code outside this composable can
 * navigate. Each route pairs a screen with callbacks that push a route, pop back, or clear shared
 * AppState before popping.
 */
package com.nortatro.expensetracker.ui

import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.LoadingIcon
import com.nortatro.expensetracker.ui.screens.AddLoanScreen
import com.nortatro.expensetracker.ui.screens.AddTransactionScreen
import com.nortatro.expensetracker.ui.screens.BackupsScreen
import com.nortatro.expensetracker.ui.screens.ClientDeleteScreen
import com.nortatro.expensetracker.ui.screens.ClientDetailScreen
import com.nortatro.expensetracker.ui.screens.CreateAccountScreen
import com.nortatro.expensetracker.ui.screens.EditAccountScreen
import com.nortatro.expensetracker.ui.screens.EditLoanScreen
import com.nortatro.expensetracker.ui.screens.EditTransactionScreen
import com.nortatro.expensetracker.ui.screens.HomeScreen
import com.nortatro.expensetracker.ui.screens.LoanDetailScreen
import com.nortatro.expensetracker.ui.screens.ManageClientsScreen
import com.nortatro.expensetracker.ui.screens.OnboardingScreen
import com.nortatro.expensetracker.ui.screens.ResetDataScreen
import com.nortatro.expensetracker.ui.screens.SwitchAccountScreen
import com.nortatro.expensetracker.ui.screens.backup.RestoreBackupScreen
import com.nortatro.expensetracker.util.AppDataStore

import unnamed.ExportDataScreen
import unnamed.ImportDataScreen

import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Fills the whole screen with the theme's background color and draws a fixed content lambda on it.
 */
@Composable
fun MainUI() {
    Surface(
        modifier = Modifier.fillMaxSize(),
        color = MaterialTheme.colorScheme.background,
        content = ComposableSingletons.MainUIKt.`lambda-1765300608`
    )
}

@Composable
fun NavUI() {
    val navController = rememberNavController()
    // -1 until the number of accounts has been loaded
    val accountsCount = remember { mutableIntStateOf(value = -1) }
    val context = LocalContext.current
    val accountsRepo = AppDataContainer(context = context).accountsRepository
    val dataStore = AppDataStore(ctx = context)
    // The guard below skips the lookup when a positive count is already held. A count of 0 is
    // looked up again each time this effect restarts.
    LaunchedEffect(accountsRepo) {
        if (accountsCount.intValue > 0) return@LaunchedEffect
        // first() suspends until the flow emits once and takes that value. Writing it moves the
        // count off -1, which recomposes NavUI past the loader.
        accountsCount.intValue = accountsRepo.getAccountsCount().first()
    }
    // Returning here keeps NavHost out of composition until the real count is known, so the start
    // destination is chosen only once, from data.
    if (accountsCount.intValue == -1) {
        LoadingIcon(modifier = Modifier.fillMaxSize())
        return
    }
    var startDest = appRoutes.onboarding.id
    // For example, a count of 0 keeps onboarding as the start, while a count of 3 makes home the
    // start.
    if (accountsCount.intValue > 0) startDest = appRoutes.home.id
    val scope = rememberCoroutineScope()
    // Keyed on the controller, so AppState is given the controller once for each controller
    // instance rather than on every recomposition.
    LaunchedEffect(navController) {
        AppState.stackNavController = navController
    }
    // Forward entry slides in from half the width to the right, and the old screen slides half a
    // width left. Pops mirror this. On a 1080 px wide screen, an entering page starts at x = 540
    // and an exiting page ends at x = -540.
    NavHost(
        navController = navController,
        startDestination = startDest,
        enterTransition = {
            fadeIn() + slideInHorizontally(initialOffsetX = { it / 2 })
        },
        exitTransition = {
            fadeOut() + slideOutHorizontally(targetOffsetX = { -it / 2 })
        },
        popEnterTransition = {
            fadeIn() + slideInHorizontally(initialOffsetX = { -it / 2 })
        },
        popExitTransition = {
            fadeOut() + slideOutHorizontally(targetOffsetX = { it / 2 })
        }
    ) {
        composable(appRoutes.onboarding.id) {
            // Popping onboarding inclusively before pushing home leaves home at the bottom of the
            // stack, so Back from home cannot reopen onboarding.
            OnboardingScreen(onGetStarted = {
                navController.popBackStack(appRoutes.onboarding.id, true)
                navController.navigate(appRoutes.home.id)
            })
        }
        composable(appRoutes.home.id) {
            // Home hands back route ids, which are pushed as they are.
            HomeScreen(navigateTo = { navController.navigate(it) })
        }
        composable(appRoutes.createAccount.id) {
            // After an account is created, the previous entry is shown again, for example the
            // switch-account screen when creation started there.
            CreateAccountScreen(onCreated = { navController.popBackStack() })
        }
        composable(appRoutes.editAccount.id) {
            EditAccountScreen(onDone = { navController.popBackStack() })
        }
        composable(appRoutes.categories.id, content = ComposableSingletons.MainUIKt.`lambda-1920401254`)
        composable(appRoutes.clients.id) {
            ManageClientsScreen(navigate = { navController.navigate(it) })
        }
        composable(appRoutes.switchAccount.id) {
            // The create route opened from here pops back to this screen when done.
            SwitchAccountScreen(
                onNavToCreate = { navController.navigate(appRoutes.createAccount.id) },
                onSelectAccount = {
                    // The id is stored before home comes back, so home reads the new account
                    scope.launch {
                        dataStore.updateSelectedUserId(it.id)
                        navController.popBackStack()
                    }
                }
            )
        }
        composable(appRoutes.addTx.id) {
            AddTransactionScreen(onDone = { navController.popBackStack() })
        }
        composable(appRoutes.editTx.id) {
            // AppState's edited transaction is cleared before leaving, so later screens do not see
            // it.
            EditTransactionScreen(onBackRequest = {
                AppState.clearEditingTx()
                navController.popBackStack()
            })
        }
        composable(appRoutes.addLoan.id) {
            AddLoanScreen(onDone = { navController.popBackStack() })
        }
        composable(appRoutes.editLoan.id) {
            EditLoanScreen(onDone = { navController.popBackStack() })
        }
        composable(appRoutes.resetData.id) {
            ResetDataScreen(onDone = { navController.popBackStack() })
        }
        composable(appRoutes.clientDetail.id) {
            ClientDetailScreen(
                goTo = { navController.navigate(it) },
                onBack = {
                    AppState.clearClientDetail()
                    navController.popBackStack()
                }
            )
        }
        composable(appRoutes.clientDelete.id) {
            ClientDeleteScreen(goBack = { navController.popBackStack() })
        }

        composable(appRoutes.loanDetail.id) {
            LoanDetailScreen(
                navigate = { navController.navigate(it) },
                goBack = { navController.popBackStack() }
            )
        }

        composable(appRoutes.preferences.id, content = ComposableSingletons.MainUIKt.`lambda1476572260`)

        composable(appRoutes.backups.id) {
            // Backups can push further routes, such as the restore screen, which each pop back to
            // it.
            BackupsScreen(
                onNavigate = { navController.navigate(it) },
                onBack = { navController.popBackStack() }
            )
        }

        composable(appRoutes.restoreBackup.id) {
            RestoreBackupScreen(onBack = { navController.popBackStack() })
        }

        composable(appRoutes.exportData.id) {
            ExportDataScreen(onBack = { navController.popBackStack() })
        }

        composable(appRoutes.importData.id) {
            // goHome pops only the top entry, which returns to whatever screen opened import.
            ImportDataScreen(goHome = { navController.popBackStack() })
        }

        composable(appRoutes.paymentAccounts.id, content = ComposableSingletons.MainUIKt.`lambda185981578`)
    }
}
