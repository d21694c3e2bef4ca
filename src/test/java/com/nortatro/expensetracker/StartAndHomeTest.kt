/*
 * Launches the main activity against seeded data to check four things: every route declared in
 * appRoutes opens on its title, each home tab shows its own content, the dashboard shows this
 * month's totals and recent rows, and the setup card goes away once both of its steps are done or
 * skipped. home wraps one activity session, and tab, shown, waitFor and after are the polling and
 * reading steps the tests share. waitFor moves the clock by hand only when auto-advance is off,
 * which everyRouteOpens switches on and off per route.
 */
package com.nortatro.expensetracker

import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.routes.Route
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.context
import com.nortatro.expensetracker.support.installStandInKeyStore
import com.nortatro.expensetracker.support.ResetAppRule
import com.nortatro.expensetracker.support.seedAccount
import com.nortatro.expensetracker.ui.screens.slides
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.Formatter
import java.math.BigDecimal
import java.time.ZonedDateTime
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Start and navigation, J2 home tabs, J3 dashboard, J4 setup card (J1 onboarding: OnboardingTest). */
@OptIn(ExperimentalCoroutinesApi::class, androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class StartAndHomeTest {
    // Effects resume on the main thread after Room calls, as on the device.
    @get:Rule(order = 0) val reset = ResetAppRule()
    /**
     * Order 1 places this rule inside the reset rule.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule(StandardTestDispatcher())

    @Test fun everyRouteOpens() {
        // A client, a loan and a loan transaction are seeded so the loan, client and edit screens
        // have data to show.
        val user = seedAccount("Ann")
        val client = ClientEntity(name = "Zed", userId = user.id)
        val loan = LoanEntity(clientId = client.id, label = "Trip")
        runBlocking {
            container.clientRepository.insertClient(client)
            container.loanRepository.insertLoan(loan)
            container.transactionsRepository.insertTransaction(amount = BigDecimal("20"), isIn = false, userId = user.id, loanId = loan.id)
        }
        // Maps each route to a text its screen shows: Warning for the reset screen, and the
        // client's and loan's names for their detail screens.
        val titles = mapOf(appRoutes.home to "Hi, Ann", appRoutes.switchAccount to "Accounts", appRoutes.createAccount to "Create Account",
            appRoutes.editAccount to "Edit Profile", appRoutes.categories to "Categories", appRoutes.addTx to "Add Transaction",
            appRoutes.editTx to "Edit Transaction", appRoutes.addLoan to "Add Loan", appRoutes.editLoan to "Update Loan",
            appRoutes.clients to "Clients", appRoutes.resetData to "Warning", appRoutes.clientDetail to "Zed",
            appRoutes.clientDelete to "Delete Client", appRoutes.backups to "Backups", appRoutes.restoreBackup to "Restore Backup",
            appRoutes.exportData to "Export", appRoutes.loanDetail to "Trip", appRoutes.preferences to "Preferences",
            appRoutes.importData to "Import", appRoutes.paymentAccounts to "Payment Accounts", appRoutes.onboarding to slides.first().title)
        installStandInKeyStore()
        // Collects every Route field of appRoutes by reflection and requires that set to equal the
        // map's keys, so a route missing from titles fails the test.
        assertEquals(appRoutes.javaClass.declaredFields.filter { it.type == Route::class.java }.map { it.isAccessible = true; it.get(appRoutes) as Route }.toSet(), titles.keys)
        home {
            tab("Analytics", "Since:")
            // Loads the loan with its transactions; detail!! fails if the loan was not found.
            val detail = runBlocking { container.loanRepository.getLoanDetailById(loan.id) }
            // Fills the shared state the edit and detail screens read, on the idle UI thread,
            // before any of those screens opens.
            rule.runOnIdle {
                AppState.editingTx = detail!!.transactionEntities.first()
                AppState.editingLoan = detail
                AppState.clientDetail = client
            }
            titles.forEach { (route, title) ->
                // The onboarding's swipe hint animates for ever, so there the clock goes by hand.
                rule.mainClock.autoAdvance = route != appRoutes.onboarding
                // Opens the route through the shared nav controller on the UI thread.
                rule.runOnUiThread { AppState.stackNavController!!.navigate(route.id) }
                waitFor(title)
                rule.runOnUiThread { AppState.stackNavController!!.popBackStack() }
                // Requires the title to vanish before the next route, so the next wait cannot
                // match the previous screen; the clock is pushed on every poll so that the pop
                // also completes while the clock is paused.
                rule.waitUntil(10_000) { rule.mainClock.advanceTimeBy(100); rule.onAllNodesWithText(title).fetchSemanticsNodes().isEmpty() }
            }
            // Leaves auto-advance on after the loop, whatever the last route was.
            rule.mainClock.autoAdvance = true
        }
    }

    @Test fun homeTabs() {
        val user = seedAccount("Ann")
        // Runs before launch, so the selected user seen below is the one the app picks up at
        // start.
        AppState.resetState()
        home {
            waitFor("Hi, Ann")
            assertEquals(user.id, AppState.selectedUser?.id)
            // Each tab is paired with a text only its own screen shows; Dash comes last and leads
            // back to the greeting.
            tab("Analytics", "Since:")
            tab("Records", "Transactions")
            tab("Loans", "Resolved")
            tab("Settings", "Edit Profile")
            tab("Dash", "Hi, Ann")
        }
    }

    @Test fun dashboardTotalsAndRecent() {
        val user = seedAccount("Ann")
        val client = ClientEntity(name = "Zed", userId = user.id)
        val loan = LoanEntity(clientId = client.id, label = "Trip")
        runBlocking {
            val tx = container.transactionsRepository
            // Seeds this month's income and expense, one expense dated a month back, and one loan
            // transaction.
            tx.insertTransaction(amount = BigDecimal("100"), isIn = true, userId = user.id, label = "Salary")
            tx.insertTransaction(amount = BigDecimal("12.5"), isIn = false, userId = user.id, label = "Lunch")
            tx.insertTransaction(amount = BigDecimal("40"), isIn = false, userId = user.id, label = "Rent",
                createdAt = ZonedDateTime.now().minusMonths(1).toInstant())
            container.clientRepository.insertClient(client)
            container.loanRepository.insertLoan(loan)
            tx.insertTransaction(amount = BigDecimal("500"), isIn = false, userId = user.id, label = "Car loan", loanId = loan.id)
        }
        home {
            waitFor("Lunch")
            // The month-old Rent still appears among the recent rows, while the loan transaction
            // is left out of them.
            listOf("Salary", "Rent").forEach { rule.onNodeWithText(it).assertExists() }
            rule.onNodeWithText("Car loan").assertDoesNotExist()
            // The totals count only this month's non-loan rows. Income is 100. Expense is 12.5,
            // not 52.5 with the 40 Rent from last month, and not 552.5 with the 500 loan
            // transaction.
            rule.waitUntil(5_000) { after("Income") == Formatter.formatAmount(BigDecimal("100")) }
            assertEquals(Formatter.formatAmount(BigDecimal("12.5")), after("Expense"))
            // The loan's client name also shows on the dashboard.
            waitFor("Zed")
        }
    }

    /**
     * The tall screen lets shown find the card's rows without scrolling.
     */
    @Config(qualifiers = "h1600dp")
    @Test fun setupCard() {
        seedAccount("Ann")
        home {
            // Opening a step's screen marks that step done; with both done the card goes.
            shown("Set up preferences").performClick()
            // Reaches Preferences, then presses back to return to the dashboard with the card.
            waitFor("Preferences")
            Espresso.pressBack()
            shown("Set up your account").performClick()
            waitFor("Edit Profile")
            Espresso.pressBack()
            waitFor("Recent Transactions")
            // Both steps are done, so the card's intro text must be gone.
            rule.onNodeWithText("Follow these steps to make the most out of the app.").assertDoesNotExist()
        }
        // Clearing the data store brings the card back for the second launch.
        runBlocking { context.dataStore.edit { it.clear() } }
        home {
            shown("Skip to dashboard").performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Follow these steps to make the most out of the app.").fetchSemanticsNodes().isEmpty() }
            val ds = AppDataStore(context)
            // Skipping must store both onboarding flags, not just hide the card.
            rule.waitUntil(5_000) { runBlocking { ds.getOnboardingAccountSetup() && ds.getOnboardingPreferencesSetup() } }
        }
    }

    /**
     * Launches the main activity, waits for Records, runs block, and closes the activity
     * afterwards.
     */
    private fun home(block: () -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("Records"); block() }

    private fun tab(name: String, shows: String) {
        // Matches the clickable tab node, so texts elsewhere on screen that share the tab's name
        // are not clicked.
        rule.onNode(hasText(name) and hasClickAction()).performClick()
        waitFor(shows)
    }

    /** The row with the text: the screen is tall enough (@Config) to show every row without scrolling. */
    private fun shown(text: String): SemanticsNodeInteraction {
        waitFor(text)
        return rule.onNodeWithText(text)
    }

    /**
     * Polls for up to 20 s. Each poll advances the clock by 100 ms, but only while it is paused;
     * with auto-advance on, the clock runs by itself.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        if (!rule.mainClock.autoAdvance) rule.mainClock.advanceTimeBy(100)
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    /**
     * Returns the text drawn right after the first occurrence of label; getOrNull gives null
     * instead of throwing when label is the last text.
     */
    private fun after(label: String) = screenText(rule).let { it.getOrNull(it.indexOf(label) + 1) }
}
