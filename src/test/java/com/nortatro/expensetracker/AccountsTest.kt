package com.nortatro.expensetracker

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.context
import com.nortatro.expensetracker.support.resetApp
import com.nortatro.expensetracker.support.seedAccount
import com.nortatro.expensetracker.util.AppDataStore
import java.math.BigDecimal
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J18 create, J19 edit, J20 switch an account; J23 preferences. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() = resetApp()

    @Test fun createAndSwitchAccount() {
        val ann = seedAccount("Ann")
        runBlocking {
            container.transactionsRepository.insertTransaction(TransactionEntity(amount = BigDecimal("7"), isIn = false,
                userId = ann.id, categoryId = null, label = "Lunch", description = null))
        }
        home {
            settings("Switch Account")
            rule.onNodeWithContentDescription("Add Account Button").performClick()
            rule.onNodeWithText("Name").performTextInput("Bob")
            // The built-in avatars follow the image picker in the avatar row: index 4 is avatar 3.
            rule.onAllNodes(hasClickAction() and hasParent(hasScrollAction()))[4].tap()
            rule.onNodeWithText("Save").performClick()
            rule.waitUntil(10_000) { accounts().size == 2 }
            assertEquals(3, accounts().first { it.name == "Bob" }.avatarId)
            // Back on the account list, which lists both; picking Bob makes him the user.
            rule.waitForText("Ann")
            rule.onNodeWithText("Bob").performClick()
            rule.waitForText("Hi, Bob")
            rule.onNodeWithText("Records").performClick()
            rule.waitForText("No Records")
            assertEquals(accounts().first { it.name == "Bob" }.id, runBlocking { AppDataStore(context).getSelectedUserId() })
            // And back to Ann, whose record shows again.
            settings("Switch Account")
            rule.waitForText("Ann")
            rule.onNodeWithText("Ann").performClick()
            rule.waitForText("Hi, Ann")
            rule.onNodeWithText("Records").performClick()
            rule.waitForText("Lunch")
        }
    }

    @Test fun editAccount() {
        seedAccount("Ann")
        home {
            settings("Edit Profile")
            rule.waitForText("Ann")
            rule.onNodeWithText("Ann").performTextReplacement("Anna")
            rule.onNodeWithText("Save").performClick()
            rule.waitUntil(10_000) { accounts().single().name == "Anna" }
            rule.waitForText("Dash")
            rule.onNodeWithText("Dash").performClick()
            rule.waitForText("Hi, Anna")
        }
    }

    @Test fun preferencesSurviveRestart() {
        val ann = seedAccount("Ann")
        runBlocking {
            container.transactionsRepository.insertTransaction(TransactionEntity(amount = BigDecimal("12.5"), isIn = false,
                userId = ann.id, categoryId = null, label = "Lunch", description = null))
        }
        home {
            settings("Preferences")
            rule.onNodeWithText("Currency").performClick()
            rule.onNodeWithText("Search").performTextInput("Euro")
            rule.onAllNodesWithText("Euro")[1].performClick()
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Select Currency").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("EUR").assertExists()
            rule.onNodeWithText("Loan Transactions").performClick()
            rule.waitUntil(5_000) { runBlocking { AppDataStore(context).getLoansShownWithTxData() } }
        }
        // A new start: AppState is rebuilt from the stored preferences.
        AppState.resetState()
        home {
            rule.onNodeWithText("Records").performClick()
            rule.waitForText("€", substring = true)
        }
        assertEquals("EUR", runBlocking { AppDataStore(context).getCurrency() })
    }

    private fun home(block: () -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { rule.waitUntil(60_000) { rule.onAllNodesWithText("Records").fetchSemanticsNodes().isNotEmpty() }; block() }

    private fun settings(item: String) {
        rule.onNodeWithText("Settings").performClick()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(item))
        rule.onNodeWithText(item).performClick()
    }

    private fun accounts() = runBlocking { container.accountsRepository.getAllAccountsStream().first() }

    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    private fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = try {
        waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    } catch (e: Throwable) { println("DBG " + screenText(this as androidx.compose.ui.test.junit4.AndroidComposeTestRule<*, *>)); throw e }
}
