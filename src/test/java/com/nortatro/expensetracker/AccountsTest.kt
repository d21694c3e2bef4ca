/*
 * Robolectric UI tests that drive MainActivity through the account and preference screens and then
 * check both the screen and the stored data. Each test seeds data through the repositories,
 * launches the activity with home, and acts through on and click, which wait for a node before
 * touching it, since screens and saves finish asynchronously. Saves are confirmed by polling the
 * repositories or AppDataStore, not the UI. The reset rule is ordered before the compose rule.
 */
package com.nortatro.expensetracker

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.context
import com.nortatro.expensetracker.support.ResetAppRule
import com.nortatro.expensetracker.support.seedAccount
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.AssetManager
import java.io.File
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** J18 create, J19 edit, J20 switch an account; J23 preferences. */
@RunWith(RobolectricTestRunner::class)
class AccountsTest {
    // Effects run on a standard test dispatcher, so a coroutine that returns from a background
    // thread goes on where the device's main dispatcher would take it: on the main thread.
    @get:Rule(order = 0) val reset = ResetAppRule()
    /**
     * The compose rule that takes a dispatcher is an experimental test API.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) val rule = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * Adds Bob through the UI with a built-in avatar, then switches from Ann to Bob and back,
     * checking the greeting, the records and the stored selected user each time.
     */
    @Test fun createAndSwitchAccount() {
        val ann = seedAccount("Ann")
        // Only Ann gets a record, so Bob's records list is empty later.
        runBlocking { container.transactionsRepository.insertTransaction(amount = BigDecimal("7"), isIn = false, userId = ann.id, label = "Lunch") }
        home {
            settings("Switch Account")
            click(hasContentDescription("Add Account Button"))
            on(hasText("Name") and hasSetTextAction()).performTextInput("Bob")
            // The built-in avatars follow the image picker in the avatar row: index 4 is avatar 3.
            val avatars = hasClickAction() and hasParent(hasScrollAction())
            // Waits until index 4 exists before tapping it.
            rule.waitUntil(10_000) { rule.onAllNodes(avatars).fetchSemanticsNodes().size > 4 }
            rule.onAllNodes(avatars)[4].tap()
            click(hasText("Save"))
            // The save is asynchronous, so the test polls the repository until both accounts
            // exist.
            rule.waitUntil(10_000) { accounts().size == 2 }
            assertEquals(3, accounts().first { it.name == "Bob" }.avatarId)
            // Back on the account list, which lists both; picking Bob makes him the user.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Create Account").fetchSemanticsNodes().isEmpty() }
            // Ann listed confirms the seeded account shows next to the new one.
            on(hasText("Ann"))
            // Requiring a click action matches Bob's selectable row and not a plain text node with
            // the same name.
            click(hasText("Bob") and hasClickAction())
            // Home comes back on the tab it was left on.
            click(hasText("Dash") and hasClickAction())
            // The greeting names the newly picked user.
            on(hasText("Hi, Bob"))
            click(hasText("Records") and hasClickAction())
            // Bob has no records, so the empty state shows.
            on(hasText("No Records"))
            // The switch must also be stored: the selected user id in AppDataStore is Bob's.
            assertEquals(accounts().first { it.name == "Bob" }.id, runBlocking { AppDataStore(context).getSelectedUserId() })
            // And back to Ann, whose record shows again.
            settings("Switch Account")
            click(hasText("Ann") and hasClickAction())
            click(hasText("Dash") and hasClickAction())
            on(hasText("Hi, Ann"))
            click(hasText("Records") and hasClickAction())
            // Ann's seeded Lunch record shows again once she is the user.
            on(hasText("Lunch"))
        }
    }

    /**
     * Gives Ann a photo avatar, then renames her and picks a built-in avatar, checking that the
     * photo link is dropped.
     */
    @Test fun editAccount() {
        val ann = seedAccount("Ann")
        // Ann's avatar is a photo of hers.
        runBlocking {
            val id = UUID.randomUUID()
            // The file is named by the asset id, matching the images/<id> path stored in the
            // asset.
            File(AssetManager.getImagesDir(context), id.toString()).writeBytes(byteArrayOf(9))
            container.assetsRepository.insert(Asset(id, "me.jpg", "images/$id", "jpg", "image/jpeg", 1, ann.id))
            // The account now points at the photo asset.
            container.accountsRepository.updateAccount(ann.copy(avatarAssetId = id))
        }
        home {
            settings("Edit Profile")
            // The set-text matcher selects the name field holding Ann, and its text is replaced,
            // not appended to.
            on(hasText("Ann") and hasSetTextAction()).performTextReplacement("Anna")
            // Built-in avatar 3 takes the photo's place.
            rule.onAllNodes(hasClickAction() and hasContentDescription("Avatar"))[3].tap()
            click(hasText("Save"))
            // Polls the repository until the rename is stored.
            rule.waitUntil(10_000) { accounts().single().name == "Anna" }
            click(hasText("Dash") and hasClickAction())
            on(hasText("Hi, Anna"))
        }
        // Picking a built-in avatar sets avatarId to 3 and clears avatarAssetId.
        assertEquals(3 to null, accounts().single().let { it.avatarId to it.avatarAssetId })
    }

    /**
     * Sets the currency to Euro and turns on loan transactions, then rebuilds AppState and
     * relaunches, checking that both preferences come back from storage.
     */
    @Test fun preferencesSurviveRestart() {
        val ann = seedAccount("Ann")
        runBlocking { container.transactionsRepository.insertTransaction(amount = BigDecimal("12.5"), isIn = false, userId = ann.id, label = "Lunch") }
        home {
            settings("Preferences")
            click(hasText("Currency") and hasClickAction())
            // Typing into the search field narrows the currency list.
            on(hasText("Search") and hasSetTextAction()).performTextInput("Euro")
            // After typing, the search field also holds Euro, so nodes that take text are excluded
            // and only the list entry matches.
            click(hasText("Euro") and hasClickAction() and !hasSetTextAction())
            // The picker is closed once its title is gone.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Select Currency").fetchSemanticsNodes().isEmpty() }
            // The preferences screen now shows the code EUR.
            on(hasText("EUR"))
            click(hasText("Loan Transactions") and hasClickAction())
            // Polls the stored flag, which only becomes true once the toggle is saved.
            rule.waitUntil(5_000) { runBlocking { AppDataStore(context).getLoansShownWithTxData() } }
        }
        // A new start: AppState is rebuilt from the stored preferences.
        AppState.resetState()
        // A second launch in the same test, now reading the rebuilt state.
        home {
            click(hasText("Records") and hasClickAction())
            // A substring match is used because the symbol appears inside the formatted amount.
            on(hasText("€", substring = true))
        }
        // The stored currency is the code, not the symbol.
        assertEquals("EUR", runBlocking { AppDataStore(context).getCurrency() })
    }

    /**
     * Waits up to 60 s for the Records tab, since the first launch is slow; use closes the
     * scenario after the block, so each call is a separate activity.
     */
    private fun home(block: () -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { rule.waitUntil(60_000) { rule.onAllNodesWithText("Records").fetchSemanticsNodes().isNotEmpty() }; block() }

    /**
     * Opens Settings, waits for Edit Profile as a sign the list is shown, and scrolls the list
     * until the item is on screen before clicking it.
     */
    private fun settings(item: String) {
        click(hasText("Settings") and hasClickAction())
        on(hasText("Edit Profile"))
        rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(item))
        click(hasText(item) and hasClickAction())
    }

    /** The node, once it is on screen. */
    private fun on(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // onNode fails when acted on if the matcher finds more than one node, so matchers here
        // must be narrow enough to find exactly one.
        rule.waitUntil(20_000) { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        return rule.onNode(matcher)
    }

    private fun click(matcher: SemanticsMatcher) = on(matcher).performClick()

    /**
     * The first value of the stream is a one-off snapshot of the stored accounts.
     */
    private fun accounts() = runBlocking { container.accountsRepository.getAllAccountsStream().first() }

    /**
     * Runs the node's click action directly, without a touch gesture, so it works on nodes a
     * gesture might not reach.
     */
    private fun SemanticsNodeInteraction.tap() = performSemanticsAction(SemanticsActions.OnClick)

}
