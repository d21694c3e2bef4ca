/*
 * Robolectric tests that drive the Manage Categories and Manage Payments screens and check each
 * step against repository reads. Rows used by a transaction are inserted with spend before the
 * activity starts, so the screens' refusals to delete or detach them can be seen. home launches
 * MainActivity and waits for Records, settings opens an entry, and more finds the More button
 * level with a row. After each write the test waits both for the database change and for the form
 * sheet to close, because the sheet's Name field also matches the row's text.
 */
package com.nortatro.expensetracker

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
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
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.ResetAppRule
import com.nortatro.expensetracker.support.seedAccount
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J21 manage categories, J22 payment accounts and methods. */
@RunWith(RobolectricTestRunner::class)
class CategoriesPaymentsTest {
    @get:Rule(order = 0) val reset = ResetAppRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    @Test fun manageCategories() {
        val ann = seedAccount("Ann")
        // Reads the repository afresh on every call, so waits poll the current database.
        fun categories() = runBlocking { container.categoriesRepository.getAllCategoriesByUserStream(ann.id).first() }
        val food = categories().first { it.name == "Food" }
        // This use of Food is what makes its deletion refused at the end.
        spend(ann.id, TransactionEntity(amount = BigDecimal("5"), isIn = false, userId = ann.id, categoryId = food.id, label = "Lunch", description = null))
        home {
            settings("Manage Categories")
            rule.waitForText("Food")
            rule.onNodeWithText("Income").performClick()
            // Under the Income filter Food disappears and Salary is shown.
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Food").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("Salary").assertExists()
            // Add (an income one, as the filter says), then edit and delete it.
            rule.onNode(hasClickAction() and noLabel).performClick()
            rule.onNodeWithText("Name").performTextInput("Bonus")
            // Invokes the click action directly instead of a touch at the node's centre.
            rule.onNodeWithText("Add").tap()
            rule.waitUntil(10_000) { categories().any { it.name == "Bonus" } }
            // The new category is stored as income because the Income filter was on.
            assertTrue(categories().single { it.name == "Bonus" }.isIn)
            // The sheet closes after the write; until then its Name field is the only "Bonus".
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Add Category").fetchSemanticsNodes().isEmpty() }
            rule.waitForText("Bonus")
            rule.onNodeWithText("Bonus").performClick()
            rule.onNodeWithText("Name").performTextReplacement("Gift")
            rule.onNodeWithText("Update").tap()
            rule.waitUntil(10_000) { categories().any { it.name == "Gift" } }
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Update Category").fetchSemanticsNodes().isEmpty() }
            rule.waitForText("Gift")
            // A long press offers Delete.
            rule.onNodeWithText("Gift").performSemanticsAction(SemanticsActions.OnLongClick)
            rule.onNodeWithText("Delete").performClick()
            rule.waitUntil(10_000) { categories().none { it.name == "Gift" } }
            // Food is used by a transaction: deleting it is refused.
            rule.onNodeWithText("Expense").performClick()
            rule.waitForText("Food")
            rule.onNodeWithText("Food").performSemanticsAction(SemanticsActions.OnLongClick)
            rule.onNodeWithText("Delete").performClick()
            rule.waitForText("This category is used by some transactions", substring = true)
        }
        // The refused delete left Food in the database.
        assertTrue(categories().any { it.id == food.id })
    }

    @Test fun paymentAccountsAndMethods() {
        val ann = seedAccount("Ann")
        // Maps each account name to its method names; a missing key means no such account, and an
        // empty list means an account with no methods.
        fun links() = runBlocking { container.paymentsRepository.getAllAccountsWithMethodsStream(ann.id).first() }
            .associate { it.account.name to it.methods.map { m -> m.name } }
        // Wallet's only method, Cash, is given to the Lunch transaction so that detaching or
        // deleting it is refused.
        val wallet = runBlocking { container.paymentsRepository.getAllAccountsWithMethodsStream(ann.id).first() }.first { it.account.name == "Wallet" }
        spend(ann.id, TransactionEntity(amount = BigDecimal("5"), isIn = false, userId = ann.id, categoryId = null, label = "Lunch",
            description = null, paymentAccountId = wallet.account.id, paymentMethodId = wallet.methods.single().id))
        home {
            settings("Manage Payments")
            rule.waitForText("Wallet")
            rule.onNodeWithContentDescription("Add Payment Account").performClick()
            rule.onNodeWithText("Name").performTextInput("Card")
            rule.onNodeWithText("Add").performClick()
            // An empty list rather than null: Card exists with no methods yet.
            rule.waitUntil(10_000) { links()["Card"] == emptyList<String>() }
            more("Card")
            rule.onNodeWithText("Add Payment Method").performClick()
            rule.onNodeWithText("Name *").performTextInput("Paypal")
            rule.onNodeWithText("Add").performClick()
            rule.waitUntil(10_000) { links()["Card"] == listOf("Paypal") }
            // Detach takes the link out of the database; the method itself stays.
            more("Paypal")
            rule.onNodeWithText("Detach").performClick()
            rule.onNodeWithText("Yes").performClick()
            rule.waitUntil(10_000) { links()["Card"] == emptyList<String>() }
            assertTrue(runBlocking { container.paymentsRepository.getAllMethodsWithAccountsStream(ann.id).first() }.any { it.method.name == "Paypal" })
            // Cash is used by a transaction on Wallet: detaching it is refused.
            more("Cash")
            rule.onNodeWithText("Detach").performClick()
            rule.onNodeWithText("Yes").performClick()
            // The count of one comes from the single spend.
            rule.waitForText("This method is used in 1 transactions", substring = true)
            // Deleting it fails too: the dialog says so, and No closes it.
            more("Cash")
            rule.onNodeWithText("Delete").performClick()
            rule.onNodeWithText("Yes").performClick()
            rule.waitForText("Failed to delete", substring = true)
            rule.onNodeWithText("No").performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Delete Payment Method").fetchSemanticsNodes().isEmpty() }
        }
        // Wallet still has Cash and nothing else.
        assertEquals(listOf("Cash"), links()["Wallet"])
    }

    private val noLabel = SemanticsMatcher("no text or description") {
        // Matches when the node's semantics have neither a Text nor a ContentDescription key.
        SemanticsProperties.Text !in it.config && SemanticsProperties.ContentDescription !in it.config
    }

    /**
     * Writes straight through the repository, blocking until the insert is done.
     */
    private fun spend(userId: UUID, tx: TransactionEntity) = runBlocking { container.transactionsRepository.insertTransaction(tx) }

    private fun home(block: () -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { rule.waitUntil(60_000) { rule.onAllNodesWithText("Records").fetchSemanticsNodes().isNotEmpty() }; block() }

    private fun settings(item: String) {
        rule.onNodeWithText("Settings").performClick()
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(item))
        rule.onNodeWithText(item).performClick()
    }

    /** Opens the "More" menu on the row of [name]: the More button level with it. */
    private fun more(name: String) {
        // A form sheet closes only after its write; its Name field would be taken for the row.
        rule.waitUntil(10_000) { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().isEmpty() }
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(name))
        // The last node of that text is the row itself (an account's line of methods comes first).
        val y = rule.onAllNodesWithText(name, useUnmergedTree = true).fetchSemanticsNodes().last().boundsInRoot.center.y
        val buttons = rule.onAllNodes(hasContentDescription("More")).fetchSemanticsNodes()
        // The More button whose vertical centre is nearest the row's.
        val button = buttons.minBy { Math.abs(it.boundsInRoot.center.y - y) }
        // The same query is run again, so the index of the chosen node selects the matching
        // button.
        rule.onAllNodes(hasContentDescription("More"))[buttons.indexOf(button)].tap()
        rule.waitForIdle()
    }

    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

    private fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) =
        waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}
