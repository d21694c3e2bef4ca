/*
 * Tests the loan screens end to end through MainActivity, and checks LoanDetail arithmetic and the
 * repository's resolved/unresolved filters directly. Each UI test seeds data through the
 * container, then calls home(), which launches the activity and waits for the Records screen. The
 * helpers at the bottom drive navigation (openLoans, openLoanDetail), the overflow menu, dialogs,
 * repayments and the date picker. After the scenario closes, tests read the stored loans, clients,
 * transactions and assets back through runBlocking queries. The UI tests depend on ResetAppRule
 * wrapping the compose rule, so each starts from a fresh app state.
 */
package com.nortatro.expensetracker

import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeUp
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanDetail
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.data.loan.OfflineLoanRepository
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.context
import com.nortatro.expensetracker.support.ResetAppRule
import com.nortatro.expensetracker.support.answerPicker
import com.nortatro.expensetracker.support.seedAccount
import com.nortatro.expensetracker.util.AssetManager
import com.nortatro.expensetracker.util.DateFormatter
import java.io.File
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** J11 add, J12 browse, J13 detail, J14 edit a loan; J15-J17 loan clients; the loan status rules. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class LoansTest {
    // Effects resume on the test thread (the main thread), as they do on the device's main dispatcher,
    // not unconfined on Room's threads.
    @get:Rule(order = 0) val reset = ResetAppRule()
    /**
     * Order 1 puts the compose rule inside the reset rule.
     */
    @get:Rule(order = 1) val rule = createEmptyComposeRule(StandardTestDispatcher())

    /** The expected date picked for a new loan: the day after the loan date. */
    private val pickDay: LocalDate = LocalDate.now(ZoneOffset.UTC).plusDays(1)

    // Tall enough that the form's attachments row is on screen.
    @Config(qualifiers = "h1600dp")
    @Test fun addLoansAndBrowse() {
        val user = seedAccount("Ann")
        // Carl exists beforehand so the second loan can use an existing client.
        runBlocking { container.clientRepository.insertClient(ClientEntity(name = "Carl", userId = user.id)) }
        home { scenario ->
            openLoans()
            // Given to a new client, with an expected return date.
            rule.onNodeWithContentDescription("Add Loan").performClick()
            rule.waitForText("Choose Client")
            rule.onNodeWithText("Choose Client").performClick()
            // Bob is created from the loan form itself and then appears as the chosen client.
            rule.onNodeWithText("New Client").performClick()
            rule.onNodeWithText("Client Name").performTextInput("Bob")
            rule.onNodeWithContentDescription("Add Client").performClick()
            rule.waitForText("Bob")
            rule.onNodeWithText("Amount").performTextInput("200")
            rule.onNodeWithText("Label").performTextInput("Car")
            // The loan date's own day is offered too.
            rule.onNodeWithText("Expected Return").performSemanticsAction(SemanticsActions.OnClick)
            // Labels read like "Friday, March 15, 2024" in the US locale; substring matching
            // allows extra text around the date.
            rule.onNodeWithText(LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)), substring = true).assertIsEnabled()
            // Closes the picker without choosing, so pickDate below opens it afresh.
            dialogButton("Cancel")
            pickDate("Expected Return")
            // An attached image that cannot be read (yet) fails the save, and no loan is left behind.
            val photo = File(context.cacheDir, "contract.jpg")
            rule.onNodeWithContentDescription("Pick image").performSemanticsAction(SemanticsActions.OnClick)
            rule.onNodeWithText("Gallery").performClick()
            rule.answerPicker(scenario, Uri.fromFile(photo))
            rule.onNodeWithText("Add").performClick()
            rule.waitForText("Failed to save loan")
            assertTrue(runBlocking { container.loanRepository.getAllLoansList().first() }.isEmpty())
            // One byte makes the attachment readable for the retry.
            photo.writeBytes(byteArrayOf(1))
            // Waits for the error message to clear before saving again.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Failed to save loan").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("Add").performClick()
            // The Resolved tab label shows the loan list is back on screen.
            rule.waitForText("Resolved")
            // Received from an existing client.
            rule.onNodeWithContentDescription("Add Loan").performClick()
            rule.waitForText("Choose Client")
            rule.onNodeWithText("Choose Client").performClick()
            rule.onNodeWithText("Carl").performClick()
            rule.onNodeWithText("Amount").performTextInput("50")
            // Received makes the loan incoming, as asserted by isIn true below.
            rule.onNodeWithText("Received").performClick()
            rule.onNodeWithText("Label").performTextInput("Rent")
            rule.onNodeWithText("Add").performClick()
            rule.waitForText("Resolved")

            rule.waitForText("Bob"); rule.onNodeWithText("Carl").assertExists()
            // Both new loans are open, so they appear under Active.
            rule.onNodeWithText("Active").performClick()
            rule.waitForText("Car"); rule.onNodeWithText("Rent").assertExists()
            // A client's avatar in a row opens that client.
            rule.onAllNodesWithContentDescription("Avatar")[0].performClick()
            // The Delete Client icon marks the client screen.
            rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Delete Client").fetchSemanticsNodes().isNotEmpty() }
            Espresso.pressBack()
            rule.waitForText("Resolved")
            // Neither loan is repaid or cancelled, so Resolved is empty.
            rule.onNodeWithText("Resolved").performClick()
            rule.waitForText("No loans found")
        }
        val clients = runBlocking { container.clientRepository.getAllClients(user.id).first() }.associate { it.id to it.name }
        val loans = runBlocking { container.loanRepository.getAllLoans(user.id) }.sortedBy { it.label }
        assertEquals(listOf("Car" to "Bob", "Rent" to "Carl"), loans.map { it.label to clients[it.clientId] })
        assertEquals(listOf(false, true), loans.map { it.isIn })
        // stripTrailingZeros removes any stored scale: 200.00 becomes 2E+2, whose plain string is
        // "200".
        assertEquals(listOf("200", "50"), loans.map { it.amount.stripTrailingZeros().toPlainString() })
        // The expected date is read back in UTC and must equal the day picked.
        assertEquals(pickDay, loans[0].expectedDate!!.atZone(ZoneOffset.UTC).toLocalDate())
        assertNull(loans[1].expectedDate)
        // One transaction is recorded per new loan.
        assertEquals(2, transactions().size)
    }

    @Test fun loanDetailRepayCancelDelete() {
        val user = seedAccount("Ann")
        val due = Instant.now().plus(40, ChronoUnit.DAYS)
        // seedLoan records the loan as a 200 outgoing transaction.
        val loan = seedLoan(user.id, "Bob", "Car", "200", due)
        home {
            openLoanDetail("Car")
            rule.waitForText("Due " + DateFormatter.formatDateTime(due, true))
            assertTrue(text().any { it.contains("200") })
            rule.onNodeWithText("Active").assertExists()
            // A partial repayment leaves the rest outstanding.
            repay { rule.onNodeWithText("Amount").performTextInput("50") }
            rule.waitUntil(5_000) { text().any { it.contains("150") } }
            // Two transactions: the seeded one and the repayment.
            assertEquals(2, transactions().size)
            // Cancel, then reactivate.
            menu("Cancel Loan")
            rule.onNodeWithText("Reason").performTextInput("Gone")
            dialogButton("Cancel Loan")
            rule.waitForText("Reason: Gone")
            rule.onNodeWithText("Cancelled").assertExists()
            assertEquals("Gone", storedLoan(loan.id)!!.rejectedReason)
            menu("Reactivate Loan")
            // The reactivate dialog's confirming button also reads "Cancel Loan".
            dialogButton("Cancel Loan")
            rule.waitForText("Active")
            // Reactivating clears the cancellation date.
            assertNull(storedLoan(loan.id)!!.rejectedDate)
            // A full repayment moves it to Resolved.
            repay { rule.onNode(hasText("150") and hasClickAction() and hasAnyAncestor(isDialog())).performClick() }
            rule.waitForText("Paid")
            Espresso.pressBack()
            // Back on the list, the paid loan is found under Resolved.
            rule.waitForText("Resolved")
            rule.onNodeWithText("Resolved").performClick()
            rule.waitForText("Car")
            rule.onNodeWithText("Car").performClick()
            menu("Delete")
            dialogButton("Delete")
            rule.waitForText("Resolved")
        }
        assertTrue(runBlocking { container.loanRepository.getAllLoansList().first() }.isEmpty())
        // Deleting the loan also removed both of its transactions.
        assertTrue(transactions().isEmpty())
    }

    @Test fun editLoan() {
        val user = seedAccount("Ann")
        val due = Instant.now().plus(60, ChronoUnit.DAYS)
        val loan = seedLoan(user.id, "Bob", "Car", "200", due)
        // The picker opens on the month of the stored date.
        val newDay = due.atZone(ZoneOffset.UTC).toLocalDate().withDayOfMonth(1)
        home {
            openLoanDetail("Car")
            menu("Edit")
            rule.waitForText("Update Loan")
            rule.onNodeWithText("Label").performTextReplacement("Car repair")
            pickDate("Expected Return", newDay)
            rule.onNodeWithText("Save Changes").performClick()
            // The edit screen is gone once the Update Loan title disappears.
            rule.waitUntil(10_000) { rule.onAllNodesWithText("Update Loan").fetchSemanticsNodes().isEmpty() }
            rule.waitForText("Car repair")
        }
        val stored = storedLoan(loan.id)!!
        assertEquals("Car repair", stored.label)
        assertEquals(newDay, stored.expectedDate!!.atZone(ZoneOffset.UTC).toLocalDate())
    }

    @Test fun manageClients() {
        val user = seedAccount("Ann")
        home {
            rule.onNode(hasText("Settings") and hasClickAction()).performClick()
            // Swipes up at most five times, stopping once the row is composed.
            repeat(5) { if (rule.onAllNodesWithText("Manage Loan Clients").fetchSemanticsNodes().isEmpty()) rule.onNode(hasScrollAction()).performTouchInput { swipeUp() } }
            rule.onNode(hasText("Manage Loan Clients") and hasClickAction()).performClick()
            rule.waitForText("Clients")
            rule.onNodeWithContentDescription("Add Client").performClick()
            // Save stays disabled while the name is empty.
            rule.onNodeWithText("Save").assertIsNotEnabled()
            rule.onNodeWithText("Name").performTextInput("Dan")
            rule.onNodeWithText("Save").performClick()
            // Text matching ignores content descriptions, so this waits only for the dialog title
            // to go, not the Add Client icon.
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Add Client").fetchSemanticsNodes().isEmpty() }
            // Clicking a client's name opens the Edit Client dialog.
            rule.onNodeWithText("Dan").performClick()
            rule.onNodeWithText("Name").performTextReplacement("Dave")
            rule.onNodeWithText("Save").performClick()
            rule.waitUntil(5_000) { rule.onAllNodesWithText("Edit Client").fetchSemanticsNodes().isEmpty() }
            rule.onNodeWithText("Dave").assertExists()
        }
        assertEquals(listOf("Dave"), runBlocking { container.clientRepository.getAllClients(user.id).first() }.map { it.name })
    }

    @Test fun clientLoansAndDelete() {
        val user = seedAccount("Ann")
        val loan = seedLoan(user.id, "Bob", "Car", "200", null)
        val other = seedLoan(user.id, "Carl", "Rent", "50", null)
        // Writes a one-byte file under the images dir and links its asset to the transaction of
        // Bob's loan, so deleting Bob must remove both.
        val image = runBlocking {
            val id = UUID.randomUUID()
            val file = File(AssetManager.getImagesDir(context), id.toString()).apply { writeBytes(byteArrayOf(9)) }
            container.assetsRepository.insert(Asset(id, "bill.jpg", "images/$id", "jpg", "image/jpeg", 1, user.id))
            container.transactionsRepository.insertAsset(transactions().first { it.loanId == loan.id }.id, id)
            file
        }
        home {
            openLoans()
            rule.waitForText("Bob")
            // The first avatar is expected to be Bob's, since only his loan appears next and Rent
            // must not.
            rule.onAllNodesWithContentDescription("Avatar")[0].performClick()
            rule.waitForText("Car")
            rule.onNodeWithText("Rent").assertDoesNotExist()
            // Add Loan from here has the client chosen.
            rule.onNodeWithText("Add Loan").performClick()
            // The form's Add button shows it has opened.
            rule.waitForText("Add")
            rule.onNodeWithText("Bob").assertExists()
            rule.onNodeWithText("Choose Client").assertDoesNotExist()
            // The first back only hides the keyboard of the focused amount field.
            repeat(2) { if (rule.onAllNodesWithText("Expected Return").fetchSemanticsNodes().isNotEmpty()) Espresso.pressBack() }
            rule.waitUntil(10_000) { rule.onAllNodesWithContentDescription("Delete Client").fetchSemanticsNodes().isNotEmpty() }
            rule.onNodeWithContentDescription("Delete Client").performClick()
            // The confirmation lists the client's attachments before deleting.
            rule.waitForText("Attachments")
            val delete = hasText("Delete Client") and hasClickAction()
            // Advances the compose clock 500 ms on each poll until the Delete Client button is
            // enabled.
            rule.waitUntil(10_000) { rule.mainClock.advanceTimeBy(500); rule.onAllNodes(delete and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            rule.onNode(delete).performClick()
            // Polls the database until Bob's loan is gone.
            rule.waitUntil(5_000) { storedLoan(loan.id) == null }
        }
        assertEquals(listOf("Carl"), runBlocking { container.clientRepository.getAllClients(user.id).first() }.map { it.name })
        // Only Carl's loan transaction is left.
        assertEquals(listOf(other.id), transactions().map { it.loanId })
        // The attachment file was deleted along with its asset row.
        assertFalse(image.exists())
        assertTrue(runBlocking { container.assetsRepository.getAllAssets().first() }.isEmpty())
    }

    @Test fun loanStatusRules() = runBlocking {
        val user = seedAccount("Ann").id
        val t0 = Instant.parse("2024-01-01T10:00:00Z")
        // Builds a transaction dated days after t0, with no category, label or description.
        fun tx(loan: UUID, amount: String, isIn: Boolean, days: Long) = TransactionEntity(amount = BigDecimal(amount), isIn = isIn,
            userId = user, categoryId = null, label = null, description = null, loanId = loan, createdAt = t0.plus(days, ChronoUnit.DAYS))
        // Given 100: a repayment coming in lowers what is open; paying it all dates the recovery at the last payment.
        val given = LoanDetail(loanId = UUID.randomUUID(), isIn = false)
        // Given 100, then 40 back: 60 remains open, there is no recovery date yet, and the loan
        // date is the first transaction's t0.
        val partial = given.recalculateWith(listOf(tx(given.loanId, "100", false, 0), tx(given.loanId, "40", true, 2)))
        assertEquals(listOf("60", null, t0), listOf(partial.amount.toPlainString(), partial.recoveryDate, partial.loanDate))
        val paid = partial.recalculateWith(partial.transactionEntities + tx(given.loanId, "60.00", true, 5))
        // signum is used because 100 - 40 - 60.00 may carry a scale, so equality with zero could
        // fail.
        assertEquals(0, paid.amount.signum())
        assertEquals(t0.plus(5, ChronoUnit.DAYS), paid.recoveryDate)
        // Received 100: money going out repays it.
        val taken = LoanDetail(loanId = UUID.randomUUID(), isIn = true)
        // Received 100, then 30 paid out, leaves 70.
        assertEquals("70", taken.recalculateWith(listOf(tx(taken.loanId, "100", true, 0), tx(taken.loanId, "30", false, 1))).amount.toPlainString())
        // Cancelling sets the date and reason; cancelling again reactivates.
        val cancelled = partial.rejectLoan("Gone")
        assertNotNull(cancelled.rejectedDate); assertEquals("Gone", cancelled.rejectedReason)
        // Rejecting an already rejected loan clears both fields, whatever reason is passed.
        assertEquals(listOf(null, null), cancelled.rejectLoan("x").let { listOf(it.rejectedDate, it.rejectedReason) })

        // Resolved = balanced or cancelled, whatever the scale; the rest are active.
        val client = ClientEntity(name = "Bob", userId = user).also { container.clientRepository.insertClient(it) }
        val repo = container.loanRepository
        // Inserts the loan and its transactions on successive days, and returns the loan's id.
        suspend fun loan(rejected: Instant?, vararg txs: Pair<String, Boolean>) = LoanEntity(clientId = client.id, rejectedDate = rejected).also { l ->
            repo.insertLoan(l)
            txs.forEachIndexed { i, (amount, isIn) -> container.transactionsRepository.insertTransaction(tx(l.id, amount, isIn, i.toLong())) }
        }.id
        // 100.00 out against 60 and 40.0 in balances to zero despite the mixed scales.
        val balanced = loan(null, "100.00" to false, "60" to true, "40.0" to true)
        val open = loan(null, "100" to false, "40" to true)
        val rejected = loan(t0, "100" to false)
        assertEquals(setOf(balanced, rejected), repo.getAllResolvedLoans(user).map { it.loanId }.toSet())
        assertEquals(listOf(open), repo.getUnresolvedLoansOf(user, client.id).map { it.loanId })
        assertEquals(setOf(balanced, rejected), repo.getResolvedLoansOf(user, client.id).map { it.loanId }.toSet())
        // An empty input list yields an empty result.
        assertTrue((repo as OfflineLoanRepository).loanStatusFilter(emptyList(), true).isEmpty())
    }

    private fun home(block: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { rule.waitForText("Records"); block(it) }

    private fun openLoans() {
        // hasClickAction selects the navigation entry rather than any other Loans text.
        rule.onNode(hasText("Loans") and hasClickAction()).performClick()
        rule.waitForText("Resolved")
    }

    private fun openLoanDetail(label: String) {
        openLoans()
        rule.onNodeWithText("Active").performClick()
        rule.waitForText(label)
        // Opens the loan, whose detail screen is recognized by Payment History.
        rule.onNodeWithText(label).performClick()
        rule.waitForText("Payment History")
    }

    private fun menu(item: String) {
        // Opens the overflow menu, then clicks the named entry in it.
        rule.onNodeWithContentDescription("Menu").performClick()
        rule.onNodeWithText(item).performClick()
    }

    private fun dialogButton(text: String) =
        rule.onNode(hasText(text) and hasClickAction() and hasAnyAncestor(isDialog())).performClick()

    private fun repay(enter: () -> Unit) {
        rule.onNode(hasText("Repay") and hasClickAction()).performClick()
        enter()
        dialogButton("Repay")
        // Returns only after the Loan Repayment dialog has closed.
        rule.waitUntil(5_000) { rule.onAllNodesWithText("Loan Repayment").fetchSemanticsNodes().isEmpty() }
    }

    /** Opens the picker of the date row [row] and picks [pickDay]. */
    private fun pickDate(row: String, day: LocalDate = pickDay) {
        rule.onNodeWithText(row).performSemanticsAction(SemanticsActions.OnClick)
        // Moves one month ahead only when tomorrow falls on the 1st, i.e. today is the last day of
        // the month; other days are already in the displayed month.
        if (day.dayOfMonth == 1 && day == pickDay) rule.onNodeWithContentDescription("Change to next month").performClick()
        // Asserting the day is enabled catches picker limits before clicking.
        rule.onNodeWithText(day.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)), substring = true)
            .assertIsEnabled().performSemanticsAction(SemanticsActions.OnClick)
        rule.onNodeWithText("OK").performClick()
        // Lets the chosen date reach the form before the caller continues.
        rule.waitForIdle()
    }

    private fun seedLoan(userId: UUID, client: String, label: String, amount: String, due: Instant?): LoanEntity = runBlocking {
        // Each call inserts a new client, even for a repeated name.
        val c = ClientEntity(name = client, userId = userId).also { container.clientRepository.insertClient(it) }
        LoanEntity(clientId = c.id, label = label, expectedDate = due).also {
            container.loanRepository.insertLoan(it)
            // The loan's amount is stored only as an outgoing transaction with no category.
            container.transactionsRepository.insertTransaction(amount = BigDecimal(amount), isIn = false, userId = userId, loanId = it.id)
        }
    }

    private fun storedLoan(id: UUID) = runBlocking { container.loanRepository.getLoanById(id).first() }

    /**
     * Lists transactions across all users, not filtered by one.
     */
    private fun transactions() = runBlocking { container.transactionsRepository.getAllTransactionsList().first() }

    private fun text() = screenText(rule)

    /**
     * Polls for up to 20 seconds, then fails the test.
     */
    private fun ComposeTestRule.waitForText(text: String) =
        waitUntil(20_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}
