/*
 * Seeds two accounts. The second one gets a plain transaction with a receipt image, a loan client
 * with an avatar, a loan transaction, and an account photo. The test then walks the reset-data
 * flow's three delete steps and deletes that account. Afterwards it checks that only the first
 * account's transactions, data-store selection and no asset rows remain, that every image file is
 * gone from disk, and that a fresh launch opens on the remaining account. launch wraps each
 * activity session, and image writes one file together with its asset row.
 */
package com.nortatro.expensetracker

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.routes.appRoutes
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
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J28: every reset step, then the account delete. Effects run on a StandardTestDispatcher so that
 * work resumed from the database's threads comes back to the main thread, as on a device.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class, androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class ResetDataTest {
    @get:Rule(order = 0) val reset = ResetAppRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule(StandardTestDispatcher())

    @Test fun resetAndDeleteAccount() {
        // This account is seeded first and given its own transaction, so the final assertions can
        // tell its rows apart from the deleted account's rows.
        val bob = seedAccount("Bob")
        runBlocking { container.transactionsRepository.insertTransaction(amount = BigDecimal("3"), isIn = false, userId = bob.id, label = "Tea") }
        // The flow deletes the account the app opens on and then expects the first account's
        // greeting, so this second account must be the selected one when the activity launches.
        val ann = seedAccount("Ann")
        val files = runBlocking {
            val tx = container.transactionsRepository
            tx.insertTransaction(amount = BigDecimal("9"), isIn = false, userId = ann.id, label = "Lunch")
            val receipt = image(ann.id)
            // Finds the Lunch row by its label so the receipt asset can be linked to that row's
            // id.
            tx.insertAsset(tx.getAllTransactionsList().first().first { it.label == "Lunch" }.id, receipt.first)
            val avatar = image(ann.id)
            val client = ClientEntity(name = "Zed", userId = ann.id, avatarAssetId = avatar.first)
            // Rows are inserted in the order their ids point at one another: the client first,
            // then the loan that names the client, then the transaction that names the loan.
            val loan = LoanEntity(clientId = client.id, label = "Trip")
            container.clientRepository.insertClient(client)
            container.loanRepository.insertLoan(loan)
            tx.insertTransaction(amount = BigDecimal("50"), isIn = false, userId = ann.id, loanId = loan.id)
            // Ann's own photo: its asset row and her account point at each other.
            val photo = image(ann.id)
            container.accountsRepository.updateAccount(ann.copy(avatarAssetId = photo.first))
            // Returns the three image files so their deletion from disk can be checked once the
            // flow has run.
            listOf(receipt.second, avatar.second, photo.second)
        }
        launch {
            // Navigates straight to the reset screen through the shared nav controller on the UI
            // thread, without passing through Settings.
            rule.runOnUiThread { AppState.stackNavController!!.navigate(appRoutes.resetData.id) }
            waitFor("I understand the consequences")
            // Ticks the consequences box before confirming with Sure.
            rule.onNode(isToggleable()).performClick()
            rule.onNodeWithText("Sure").performClick()
            // Walks the steps in this fixed order; each step waits for its title, deletes, and
            // waits for Deleted before moving to the next.
            listOf("Transactions & Loan Records", "Categories", "Loan Clients").forEach { step ->
                waitFor(step)
                // Waits until exactly one clickable Delete exists, because onNode fails when
                // several nodes match.
                rule.waitUntil(10_000) { rule.onAllNodes(hasText("Delete") and hasClickAction()).fetchSemanticsNodes().size == 1 }
                rule.onNode(hasText("Delete") and hasClickAction()).performClick()
                waitFor("Deleted")
            }
            // Clicks only once an enabled Delete Account node is present.
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("Delete Account") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("Delete Account").performClick()
            // After the delete, the app must land on the remaining account's dashboard.
            waitFor("Hi, Bob")
        }
        runBlocking {
            // Every transaction left must belong to bob, which means both of ann's transactions,
            // the plain one and the loan one, were removed.
            assertTrue(container.transactionsRepository.getAllTransactionsList().first().all { it.userId == bob.id })
            assertEquals(0, container.categoriesRepository.count(ann.id).first())
            assertTrue(container.clientRepository.getAllClientsList().first().isEmpty())
            assertNull(container.accountsRepository.getAccountStream(ann.id).first())
            // All three assets belonged to ann, so the assets table must be empty, including the
            // row of her account photo.
            assertTrue(container.assetsRepository.getAllAssets().first().isEmpty())
            // The persisted selection must now be bob's id.
            assertEquals(bob.id, AppDataStore(context).getSelectedUserId())
        }
        // Each of the three image files must be gone from disk as well.
        files.forEach { assertFalse(it.exists()) }
        // A restart opens on the remaining account.
        AppState.resetState()
        // A new activity session must open straight on the remaining account's dashboard.
        launch { waitFor("Hi, Bob") }
    }

    /**
     * Runs block inside one activity session, started only once the Records tab shows, and closes
     * the activity afterwards.
     */
    private fun launch(block: () -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use {
            // Auto-advance is on here, because this file's waitFor only polls and never moves the
            // clock itself.
            rule.mainClock.autoAdvance = true
            waitFor("Records")
            block()
            // Effects still queued on the test dispatcher never finish once the activity is gone.
            rule.mainClock.autoAdvance = false
        }

    /**
     * Writes a one-byte file named by a fresh id into the images directory and inserts a matching
     * asset row owned by userId with the path images/<id>; returns both the id and the file.
     */
    private fun image(userId: UUID): Pair<UUID, File> {
        val id = UUID.randomUUID()
        val file = File(AssetManager.getImagesDir(context), id.toString()).apply { writeBytes(byteArrayOf(1)) }
        runBlocking { container.assetsRepository.insert(Asset(id, "a.jpg", "images/$id", "jpg", "image/jpeg", 1, userId)) }
        return id to file
    }

    /**
     * Polls for up to 20 s until a node shows exactly text.
     */
    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}
