package com.nortatro.expensetracker

import android.app.Application
import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.context
import com.nortatro.expensetracker.support.resetApp
import com.nortatro.expensetracker.support.seedAccount
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.AssetManager
import java.io.File
import java.math.BigDecimal
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** J28 reset data and delete the account, J29 the Settings rows and links. */
@RunWith(RobolectricTestRunner::class)
class ResetSettingsTest {
    @get:Rule val rule = createEmptyComposeRule()

    @Before fun setUp() = resetApp()

    @Test fun resetAndDeleteAccount() {
        val bob = seedAccount("Bob")
        runBlocking { container.transactionsRepository.insertTransaction(amount = BigDecimal("3"), isIn = false, userId = bob.id, label = "Tea") }
        val ann = seedAccount("Ann")
        val files = runBlocking {
            val tx = container.transactionsRepository
            tx.insertTransaction(amount = BigDecimal("9"), isIn = false, userId = ann.id, label = "Lunch")
            val receipt = image(ann.id)
            tx.insertAsset(tx.getAllTransactionsList().first().first { it.label == "Lunch" }.id, receipt.first)
            val avatar = image(ann.id)
            val client = ClientEntity(name = "Zed", userId = ann.id, avatarAssetId = avatar.first)
            val loan = LoanEntity(clientId = client.id, label = "Trip")
            container.clientRepository.insertClient(client)
            container.loanRepository.insertLoan(loan)
            tx.insertTransaction(amount = BigDecimal("50"), isIn = false, userId = ann.id, loanId = loan.id)
            listOf(receipt.second, avatar.second)
        }
        launch {
            openResetData()
            listOf("Transactions & Loan Records", "Categories", "Loan Clients").forEach { step ->
                waitFor(step)
                rule.waitUntil(10_000) { rule.onAllNodes(hasText("Delete") and hasClickAction()).fetchSemanticsNodes().size == 1 }
                rule.onNode(hasText("Delete") and hasClickAction()).performClick()
                waitFor("Deleted")
            }
            rule.waitUntil(10_000) { rule.onAllNodes(hasText("Delete Account") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithText("Delete Account").performClick()
            waitFor("Bob")
        }
        runBlocking {
            assertTrue(container.transactionsRepository.getAllTransactionsList().first().all { it.userId == bob.id })
            assertEquals(0, container.categoriesRepository.count(ann.id).first())
            assertTrue(container.clientRepository.getAllClientsList().first().isEmpty())
            assertNull(container.accountsRepository.getAccountStream(ann.id).first())
            assertEquals(bob.id, AppDataStore(context).getSelectedUserId())
        }
        files.forEach { assertFalse(it.exists()) }
        // A restart opens on the remaining account.
        AppState.resetState()
        launch { waitFor("Hi, Bob") }
    }

    @Test fun lastAccountIsKept() {
        val ann = seedAccount("Ann")
        runBlocking { container.transactionsRepository.insertTransaction(amount = BigDecimal("9"), isIn = false, userId = ann.id) }
        launch {
            openResetData()
            // Skipping a step that still holds records skips the step that needs it too.
            waitFor("Transactions & Loan Records")
            waitFor("Skip")
            rule.onNodeWithText("Skip").performClick()
            waitFor("Loan Clients")
            rule.onNodeWithText("Categories").assertDoesNotExist()
            waitFor("Skip")
            rule.onNodeWithText("Skip").performClick()
            waitFor("You can not delete the last account")
            rule.onNodeWithText("Delete Account").assertIsNotEnabled()
        }
        runBlocking { assertEquals(listOf(ann.id), container.accountsRepository.getAllAccountsStream().first().map { it.id }) }
    }

    @Test fun settingsRowsAndLinks() {
        seedAccount("Ann")
        val rows = mapOf("Edit Profile" to appRoutes.editAccount, "Switch Account" to appRoutes.switchAccount,
            "Preferences" to appRoutes.preferences, "Manage Categories" to appRoutes.categories, "Manage Loan Clients" to appRoutes.clients,
            "Manage Payments" to appRoutes.paymentAccounts, "Backups" to appRoutes.backups, "Export" to appRoutes.exportData,
            "Import" to appRoutes.importData, "Reset Data" to appRoutes.resetData)
        val links = mapOf("Rate" to R.string.play_url, "Follow Development" to R.string.trello_url, "Visit Us" to R.string.web_url,
            "Feedback" to R.string.feedback_form_url, "Privacy Policy" to R.string.privacy_policy_url)
        if (java.security.Security.getProvider("AndroidKeyStore") == null) java.security.Security.addProvider(StandInKeyStore())
        launch {
            rule.onNode(hasText("Settings") and hasClickAction()).performClick()
            waitFor("Edit Profile")
            rows.forEach { (row, route) ->
                scrollTo(row).performClick()
                rule.waitUntil(10_000) { AppState.stackNavController?.currentDestination?.route == route.id }
                rule.runOnUiThread { AppState.stackNavController!!.popBackStack() }
                rule.waitUntil(10_000) { AppState.stackNavController?.currentDestination?.route == appRoutes.home.id }
            }
            links.forEach { (row, url) ->
                scrollTo(row).performClick()
                val intent = shadowOf(context as Application).nextStartedActivity
                assertEquals(Intent.ACTION_VIEW, intent.action)
                assertEquals(context.getString(url), intent.dataString)
            }
        }
    }

    private fun launch(block: () -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { waitFor("Records"); block() }

    private fun openResetData() {
        rule.onNode(hasText("Settings") and hasClickAction()).performClick()
        scrollTo("Reset Data").performClick()
        rule.onNode(isToggleable()).performClick()
        rule.onNodeWithText("Sure").performClick()
    }

    private fun image(userId: UUID): Pair<UUID, File> {
        val id = UUID.randomUUID()
        val file = File(AssetManager.getImagesDir(context), id.toString()).apply { writeBytes(byteArrayOf(1)) }
        runBlocking { container.assetsRepository.insert(Asset(id, "a.jpg", "images/$id", "jpg", "image/jpeg", 1, userId)) }
        return id to file
    }

    private fun scrollTo(text: String) =
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)).let { rule.onNodeWithText(text) }

    private fun waitFor(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}
