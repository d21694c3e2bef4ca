/*
 * Covers two Settings flows on a screen 1600 dp tall. lastAccountIsKept walks the reset flow with
 * a single account that holds a transaction, skips both steps, and checks that the account cannot
 * be deleted and still exists. settingsRowsAndLinks clicks each navigation row and checks the nav
 * controller's destination, popping back to home after each one. It then clicks each link row and
 * checks the view intent that Robolectric recorded. launch, openResetData, shown and waitFor are
 * the steps both tests share.
 */
package com.nortatro.expensetracker

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.context
import com.nortatro.expensetracker.support.installStandInKeyStore
import com.nortatro.expensetracker.support.ResetAppRule
import com.nortatro.expensetracker.support.seedAccount
import java.math.BigDecimal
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
import org.robolectric.Shadows.shadowOf

/** J28's last-account case and J29 the Settings rows and links (J28's reset: ResetDataTest). */
@OptIn(ExperimentalCoroutinesApi::class, androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ResetSettingsTest {
    // Effects resume on the main thread after Room calls, as on the device.
    @get:Rule(order = 0) val reset = ResetAppRule()
    /**
     * Takes order 1, so this compose rule runs inside the reset rule.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule(StandardTestDispatcher())

    @Test fun lastAccountIsKept() {
        val ann = seedAccount("Ann")
        // The transaction gives the first reset step records to hold, which is why skipping that
        // step also removes the Categories step below.
        runBlocking { container.transactionsRepository.insertTransaction(amount = BigDecimal("9"), isIn = false, userId = ann.id) }
        launch {
            // Gets through Settings, the warning checkbox and Sure to the first reset step.
            openResetData()
            // Skipping a step that still holds records skips the step that needs it too.
            waitFor("Transactions & Loan Records")
            waitFor("Skip")
            rule.onNodeWithText("Skip").performClick()
            waitFor("Loan Clients")
            // Categories must never be offered between the two steps that are shown.
            rule.onNodeWithText("Categories").assertDoesNotExist()
            waitFor("Skip")
            rule.onNodeWithText("Skip").performClick()
            // With one account left, the notice is shown and the delete button is disabled.
            waitFor("You can not delete the last account")
            rule.onNodeWithText("Delete Account").assertIsNotEnabled()
        }
        // The account list must still hold this single account's id and nothing else.
        runBlocking { assertEquals(listOf(ann.id), container.accountsRepository.getAllAccountsStream().first().map { it.id }) }
    }

    @Test fun settingsRowsAndLinks() {
        seedAccount("Ann")
        // Maps each navigation row's label to the route its click must open; the comparison below
        // uses route ids.
        val rows = mapOf("Edit Profile" to appRoutes.editAccount, "Switch Account" to appRoutes.switchAccount,
            "Preferences" to appRoutes.preferences, "Manage Categories" to appRoutes.categories, "Manage Loan Clients" to appRoutes.clients,
            "Manage Payments" to appRoutes.paymentAccounts, "Backups" to appRoutes.backups, "Export" to appRoutes.exportData,
            "Import" to appRoutes.importData, "Reset Data" to appRoutes.resetData)
        // Maps each link row's label to the string resource holding the URL its click must open.
        val links = mapOf("Rate" to R.string.play_url, "Follow Development" to R.string.trello_url, "Visit Us" to R.string.web_url,
            "Feedback" to R.string.feedback_form_url, "Privacy Policy" to R.string.privacy_policy_url)
        installStandInKeyStore()
        launch {
            // Matches the clickable Settings node, because other nodes may carry the same text.
            rule.onNode(hasText("Settings") and hasClickAction()).performClick()
            waitFor("Edit Profile")
            rows.forEach { (row, route) ->
                shown(row).performClick()
                // Waits until the nav controller's current route is the row's route.
                rule.waitUntil(10_000) { AppState.stackNavController?.currentDestination?.route == route.id }
                // Pops back and waits for home before the next row, so every row is clicked from
                // the same Settings screen.
                rule.runOnUiThread { AppState.stackNavController!!.popBackStack() }
                rule.waitUntil(10_000) { AppState.stackNavController?.currentDestination?.route == appRoutes.home.id }
            }
            links.forEach { (row, url) ->
                shown(row).performClick()
                // nextStartedActivity returns the oldest started intent Robolectric has not yet
                // handed out and removes it, so each link row checks its own intent.
                val intent = shadowOf(context as Application).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, intent.action)
                // The intent's data must equal the resource's URL exactly.
                assertEquals(context.getString(url), intent.dataString)
            }
        }
    }

    /**
     * Launches the main activity, waits for Records as the sign that home is ready, runs block,
     * and closes the activity when block returns.
     */
    private fun launch(block: () -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Records")
            block()
        }

    /**
     * Opens the Settings tab, the Reset Data row, ticks the consequences checkbox and confirms
     * with Sure, leaving the flow on its first step.
     */
    private fun openResetData() {
        rule.onNode(hasText("Settings") and hasClickAction()).performClick()
        shown("Reset Data").performClick()
        waitFor("I understand the consequences")
        rule.onNode(isToggleable()).performClick()
        // The toggle must be on before Sure is clicked.
        rule.onNodeWithText("Sure").performClick()
    }

    /** The row with the text: the screen is tall enough (@Config) to show every row without scrolling. */
    private fun shown(text: String): SemanticsNodeInteraction {
        // Waits first, so the node returned below already exists.
        waitFor(text)
        return rule.onNodeWithText(text)
    }

    /**
     * Polls for up to 20 s until a node shows exactly text.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}
