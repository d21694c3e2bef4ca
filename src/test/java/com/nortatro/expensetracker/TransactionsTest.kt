/*
 * Exercises the transaction screens end to end. TransactionsTest adds, edits and photographs
 * transactions and calls the filter logic directly, with Compose effects on a
 * StandardTestDispatcher. TransactionDetailTest browses, filters, opens and deletes transactions
 * in Records, using the rule's default dispatcher. Both extend TransactionScreens, which declares
 * the rule each subclass overrides and holds the shared steps: launching home, seeding rows and
 * image files through the repositories, filling the form, opening the filter card, and waiting.
 * Its waits run the main looper's pending messages before each check, and every test ends by
 * checking state through the repositories and the file system.
 */
package com.nortatro.expensetracker

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.nortatro.expensetracker.classes.TxFilter
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.context
import com.nortatro.expensetracker.support.ResetAppRule
import com.nortatro.expensetracker.support.answerPicker
import com.nortatro.expensetracker.support.seedAccount
import com.nortatro.expensetracker.ui.screens.home.ExpensesFilterCollector
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.AssetManager
import com.nortatro.expensetracker.util.DateFormatter
import com.nortatro.expensetracker.util.LoanTxCfg
import com.nortatro.expensetracker.util.endOfDay
import java.io.File
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
/** J5 add and J8 edit a transaction, and the filter's rules. */
@RunWith(RobolectricTestRunner::class)
class TransactionsTest : TransactionScreens() {
    // Effects run on a standard test dispatcher, so a coroutine that returns from a background
    // thread goes on where the device's main dispatcher would take it: on the main thread, where
    // the form's Save navigates back after its database call.
    @get:Rule(order = 0) val reset = ResetAppRule()
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1) override val rule = createEmptyComposeRule(StandardTestDispatcher())
    private val zone = TimeZone.getDefault()
    @After fun restoreZone() = TimeZone.setDefault(zone)

    @Test fun addExpenseAndIncome() {
        // West of UTC, where the picker's UTC midnight of a day is still the day before.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        val user = seedAccount("Ann")
        // Day 1 of the current month in the test's zone. The picker is set to this day, and the
        // stored createdAt must still fall on day 1 in this zone, not on the day before.
        val firstOfMonth = Instant.now().atZone(ZoneId.systemDefault()).withDayOfMonth(1)
        home { scenario ->
            click(hasContentDescription("Add Transaction"))
            rule.waitForText("Save")
            // Without an amount, and with a zero one, Save does nothing.
            click(hasText("Save"))
            // A zero amount is typed for the second Save.
            rule.onNodeWithText("Amount").performTextInput("0")
            click(hasText("Save"))
            rule.waitForIdle()
            // The validation message must show after the zero-amount Save.
            rule.onNodeWithText("Amount must be at least 0.001").assertExists()
            // Neither save attempt stored a row.
            assertTrue(transactions().isEmpty())

            // Replaces the 0 already in the field instead of appending to it.
            rule.onNodeWithText("Amount").performTextReplacement("12.5")
            rule.onNodeWithText("Label").performTextInput("Lunch")
            // The day is given as its full US-format label, which fillForm matches as a substring
            // of the picker's day text.
            fillForm("Food", "Wallet", "Cash", firstOfMonth.format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US)))
            tap(hasContentDescription("Pick image"))
            click(hasText("Gallery"))
            val receipt = File(context.cacheDir, "receipt.jpg")
            // The file has no bytes on disk yet when it is picked, so the first save below fails.
            pick(scenario, Uri.fromFile(receipt))
            rule.onNodeWithContentDescription("Remove image").assertExists()
            // An image that cannot be read (yet) fails the save, and no transaction is left behind.
            click(hasText("Save"))
            // The error must show, and no row may be stored.
            rule.waitForText("Failed to save transaction")
            assertTrue(transactions().isEmpty())
            // Writing the bytes makes the same uri readable, so the retry can succeed.
            receipt.writeBytes(byteArrayOf(1, 2, 3))
            // Waits for the failure message to clear before saving again.
            until { rule.onAllNodesWithText("Failed to save transaction").fetchSemanticsNodes().isEmpty() }
            click(hasText("Save"))
            // Exactly one row after the retry, so the failed attempt left nothing behind.
            until { transactions().size == 1 }

            rule.waitForText("Records")
            click(hasContentDescription("Add Transaction"))
            rule.waitForText("Save")
            rule.onNodeWithText("Amount").performTextInput("1000")
            // Flips the form from expense to income.
            tap(hasContentDescription("IncomeExpenseSwitch Icon"))
            // With a null day the date picker is skipped and the form's own date is kept.
            fillForm("Salary", "Bank Account", "Transfer", null)
            click(hasText("Save"))
            // Two rows now exist: the expense and the income.
            until { transactions().size == 2 }

            // The dashboard's month totals, then both rows in Records.
            until { after("Income") == "1000" && after("Expense") == "12.5" }
            click(hasText("Records"))
            rule.waitForText("Lunch")
            rule.onNodeWithText("Food").assertExists()
            rule.onNodeWithText("Salary").assertExists()
        }
        // sortedBy on isIn puts false first, so the destructuring yields the expense and then the
        // income.
        val (expense, income) = transactions().sortedBy { it.isIn }
        // Maps category ids to names so rows can be compared by category name.
        val categories = runBlocking { container.categoriesRepository.getAllCategoriesByUserStream(user.id).first() }.associate { it.id to it.name }
        val payments = runBlocking { container.paymentsRepository.getAllAccountsWithMethodsStream(user.id).first() }
        // Joins the account name and the method name with a slash, found through the ids the
        // transaction stores; first throws if either id has no match.
        fun payment(tx: TransactionEntity) = payments.first { it.account.id == tx.paymentAccountId }
            .let { it.account.name + "/" + it.methods.first { m -> m.id == tx.paymentMethodId }.name }
        assertEquals(listOf("12.5", "Food", "Wallet/Cash", "Lunch"), listOf(expense.amount.toPlainString(), categories[expense.categoryId], payment(expense), expense.label))
        assertEquals(listOf("1000", "Salary", "Bank Account/Transfer"), listOf(income.amount.toPlainString(), categories[income.categoryId], payment(income)))
        // In the zone set above, the stored time must still fall on day 1, the day that was
        // picked.
        assertEquals(1, expense.createdAt.atZone(ZoneId.systemDefault()).dayOfMonth)
        val asset = runBlocking { container.transactionsRepository.getTransactionAssetsStream(expense.id).first() }.single()
        // The stored asset's file, under filesDir at the asset's path, must hold the bytes written
        // before the successful save.
        assertTrue(File(context.filesDir, asset.filePath).readBytes().contentEquals(byteArrayOf(1, 2, 3)))
    }

    /**
     * Feeds five in-memory rows straight to ExpensesFilterCollector, with no database or UI
     * involved.
     */
    @Test fun filterRules() = runBlocking {
        val food = UUID.randomUUID(); val rent = UUID.randomUUID(); val user = UUID.randomUUID()
        // Builds a row for one random user with createdAt in epoch milliseconds; loan = true gives
        // it a fresh random loan id.
        fun tx(label: String?, amount: String, isIn: Boolean, category: UUID?, at: Long, loan: Boolean = false) =
            TransactionEntity(amount = BigDecimal(amount), isIn = isIn, userId = user, categoryId = category, label = label,
                description = null, loanId = if (loan) UUID.randomUUID() else null, createdAt = Instant.ofEpochMilli(at))
        // Rows in time order: two food expenses (the second one unlabelled), a rent expense, an
        // income with no category, and an income tied to a loan.
        val all = listOf(tx("Lunch", "10", false, food, 1000), tx(null, "20", false, food, 2000),
            tx("Rent", "500", false, rent, 3000), tx("Pay", "1000", true, null, 4000), tx("Loan", "50", true, null, 5000, loan = true))
        // Emits every row through a collector bound to filter, checks that the loaded flag turned
        // true, and returns the labels of the rows it kept, in order.
        fun labels(filter: TxFilter): List<String?> {
            val out = mutableStateListOf<TransactionEntity>()
            val loaded = mutableStateOf(false)
            runBlocking { ExpensesFilterCollector(out, mutableStateOf(filter), loaded).emit(all) }
            assertTrue(loaded.value)
            return out.map { it.label }
        }
        // Search matches the label, case-insensitively; a row without a label never matches.
        assertEquals(listOf("Lunch"), labels(TxFilter(query = "lun")))
        // Type, categories and bounds; date and amount bounds are inclusive.
        assertEquals(listOf("Pay", "Loan"), labels(TxFilter(isIn = true)))
        // The loan row has no category, yet it passes the food filter under TxFilter's default
        // loanCfg.
        assertEquals(listOf("Lunch", null, "Loan"), labels(TxFilter(categories = setOf(food))))
        // Bounds of 2000 and 3000 keep the rows at exactly 2000 and 3000, so both ends count.
        assertEquals(listOf(null, "Rent"), labels(TxFilter(startDate = 2000, endDate = 3000)))
        // Bounds of 20 and 500 keep 20, 500 and the 50 loan row, and drop 10 and 1000.
        assertEquals(listOf(null, "Rent", "Loan"), labels(TxFilter(startAmt = BigDecimal("20"), endAmt = BigDecimal("500"))))
        // Loans: hidden drops them, only-loans keeps only them whatever the categories.
        assertEquals(listOf("Lunch", null), labels(TxFilter(categories = setOf(food), loanCfg = LoanTxCfg.HIDDEN)))
        // ONLY_LOANS drops the two food rows the category set matched and keeps the loan row.
        assertEquals(listOf("Loan"), labels(TxFilter(categories = setOf(food), loanCfg = LoanTxCfg.ONLY_LOANS)))
    }

    @Test fun editTransaction() {
        val user = seedAccount("Ann")
        // seed needs a category named Food among the account's categories.
        val lunch = seed(user.id, "Lunch", "12.50", false, "Food")
        // The file of the existing image, which must be gone once the edit replaces it.
        val old = attachImage(user.id, lunch.id)
        home { scenario ->
            // What the detail sheet's Edit does (the sheet itself: TransactionDetailTest).
            rule.runOnUiThread { AppState.editingTx = lunch; AppState.stackNavController!!.navigate(appRoutes.editTx.id) }
            // The form is open once the seeded amount text shows.
            rule.waitForText("12.50")
            rule.onNodeWithText("Amount").performTextReplacement("20")
            tap(hasContentDescription("Pick Category"))
            click(hasText("Transport"))
            // Removes the old image before picking the new one, so only the new image is left.
            tap(hasContentDescription("Remove image"))
            tap(hasContentDescription("Pick image"))
            click(hasText("Gallery"))
            pick(scenario, Uri.fromFile(File(context.cacheDir, "new.jpg").apply { writeBytes(byteArrayOf(4, 5)) }))
            click(hasText("Save"))
            // compareTo ignores scale, so a stored 20.00 counts as equal to 20.
            until { transactions().single().amount.compareTo(BigDecimal("20")) == 0 }
            // Saving returns the app to Records.
            rule.waitForText("Records")
        }
        val edited = transactions().single()
        // The category must now be Transport; !! fails if the category id is null or the category
        // is not found.
        assertEquals("Transport", runBlocking { container.categoriesRepository.getCategoryStream(edited.categoryId!!).first() }!!.name)
        val assets = runBlocking { container.transactionsRepository.getTransactionAssetsStream(edited.id).first() }
        // Only the new file's asset is linked to the row.
        assertEquals(listOf("new.jpg"), assets.map { it.fileName })
        assertFalse(old.exists())
    }

    @Test fun cameraPhotoAfterRecreation() {
        seedAccount("Ann")
        // Grants the camera permission through Robolectric before the flow reaches the camera.
        shadowOf(context as Application).grantPermissions(Manifest.permission.CAMERA)
        home { scenario ->
            click(hasContentDescription("Add Transaction"))
            tap(hasContentDescription("Pick image"))
            click(hasText("Camera"))
            rule.waitForIdle()
            var request = 0
            // Records the request code of the camera intent the activity started, so the result
            // can be sent to that code after recreation.
            scenario.onActivity { request = shadowOf(it).nextStartedActivityForResult.requestCode }
            // The activity is recreated while the camera is in front; then the camera reports its photo.
            scenario.recreate()
            rule.waitForText("Save")
            // Delivers RESULT_OK to the recreated activity's registry under the old request code;
            // the form must then show the photo.
            scenario.onActivity { it.activityResultRegistry.dispatchResult(request, Activity.RESULT_OK, Intent()) }
            waitFor(hasContentDescription("Remove image"))
        }
    }
}

/**
 * J6 browse and filter, J7 see and J9 delete a transaction in Records, with the rule's default
 * dispatcher. With a standard one these taps land during the Records tab's 0.7 s transition, and a
 * detail sheet opened then goes with the screen being replaced (tapped after the transition, it
 * stays). Under the default dispatcher a navigation after a database call fails, so the loan link
 * is checked, not followed.
 */
@RunWith(RobolectricTestRunner::class)
class TransactionDetailTest : TransactionScreens() {
    @get:Rule(order = 0) val reset = ResetAppRule()
    @get:Rule(order = 1) override val rule = createEmptyComposeRule()

    /**
     * Each filter below is followed by Reset, so the next one starts from no filter.
     */
    @Test fun filterRecords() {
        val user = seedAccount("Ann")
        seed(user.id, "Lunch", "12.50", false, "Food")
        // Taxi is dated one minute before endOfDay, so a range ending today has to include it.
        seed(user.id, "Taxi", "30", false, "Transport", Instant.now().endOfDay.minusSeconds(60))
        seed(user.id, "Pay", "1000", true, "Salary")
        // Old rent is dated 40 days back: outside Today, but inside the amount range used later.
        seed(user.id, "Old rent", "500", false, "Rent", Instant.now().minusSeconds(40L * 24 * 3600))
        home {
            click(hasText("Records"))
            rule.waitForText("Lunch")
            filter { tap(hasText("Income")) }
            shows("Pay")
            click(hasText("Reset"))
            // The Taxi row shows Transport as well, so excluding nodes that show Taxi leaves only
            // the category chip to match.
            filter { tap(hasText("Transport") and !hasText("Taxi")) }
            shows("Taxi")
            click(hasText("Reset"))
            // Today keeps the three rows from today and drops Old rent.
            filter { tap(hasText("Today")) }
            shows("Lunch", "Taxi", "Pay")
            click(hasText("Reset"))
            filter {
                tap(hasText("0.00 to ..."))
                rule.onNodeWithText("Start Amount").performTextInput("20")
                rule.onNodeWithText("End Amount").performTextInput("500")
                // Picks the Confirm inside the dialog, because the filter card has a Confirm of
                // its own.
                click(hasText("Confirm") and hasAnyAncestor(isDialog()))
            }
            // Bounds of 20 and 500 keep Taxi (30) and Old rent (500), and drop Lunch (12.50) and
            // Pay (1000).
            shows("Taxi", "Old rent")
            // A custom range of one day keeps that day's transactions, the late one included.
            click(hasText("Reset"))
            filter {
                // Scrolls the row of date chips, found as the scrollable parent of Last Week,
                // until Custom is in view.
                rule.onNode(hasScrollToNodeAction() and hasAnyChild(hasText("Last Week"))).performScrollToNode(hasText("Custom"))
                tap(hasText("Custom"))
                val today = LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, MMMM d, yyyy", Locale.US))
                // Clicking today twice sets it as both the start and the end of the range.
                repeat(2) { click(hasText(today, substring = true)) }
                click(hasText("Confirm") and hasAnyAncestor(isDialog()))
            }
            shows("Lunch", "Taxi", "Pay")
        }
    }

    @Test fun detailShowsTransactionAndLoanLink() {
        val user = seedAccount("Ann")
        // The preference is set before launch, and the loan transaction's row is clicked in
        // Records below.
        runBlocking { AppDataStore(context).setLoansShownWithTxData(true) }
        val lunch = seed(user.id, "Lunch", "12.50", false, "Food", description = "With Bob", payment = "Wallet" to "Cash")
        attachImage(user.id, lunch.id)
        val client = ClientEntity(name = "Carl", userId = user.id)
        val loan = LoanEntity(clientId = client.id, label = "Car")
        runBlocking {
            container.clientRepository.insertClient(client)
            container.loanRepository.insertLoan(loan)
            container.transactionsRepository.insertTransaction(amount = BigDecimal("100"), isIn = false, userId = user.id,
                label = "Car loan", loanId = loan.id)
        }
        home {
            click(hasText("Records"))
            rule.waitForText("Lunch")
            click(hasText("Lunch"))
            // The payment shows as the account and the method joined by a dash.
            rule.waitForText("Wallet - Cash")
            // The date text comes from the app's own formatter, so it matches whatever format the
            // sheet uses.
            listOf("With Bob", DateFormatter.formatDateTime(lunch.createdAt), "Edit Transaction")
                .forEach { rule.onNodeWithText(it).assertExists() }
            // Waits for the attached image to load in the sheet.
            until { rule.onAllNodesWithContentDescription("Image").fetchSemanticsNodes().isNotEmpty() }
            // Closes the sheet before opening the loan transaction's row.
            pressBack()
            click(hasText("Car loan"))
            // Only waits for a clickable Go to loan; the link is never followed.
            waitFor(hasText("Go to loan") and hasClickAction())
        }
    }

    @Test fun deleteTransaction() {
        val user = seedAccount("Ann")
        val lunch = seed(user.id, "Lunch", "12.50", false, "Food")
        val image = attachImage(user.id, lunch.id)
        home {
            click(hasText("Records"))
            rule.waitForText("Lunch")
            click(hasText("Lunch"))
            click(hasContentDescription("Delete Transaction"))
            // The first click hits the icon described as Delete Transaction; this one hits the
            // confirming button with that text.
            click(hasText("Delete Transaction") and hasClickAction())
            rule.waitForText("No Records")
        }
        assertTrue(transactions().isEmpty())
        // Deleting the transaction also removed its image file from disk.
        assertFalse(image.exists())
        // The asset row is gone as well.
        assertTrue(runBlocking { container.assetsRepository.getAllAssets().first() }.isEmpty())
    }
}

/** The screens' shared steps. */
abstract class TransactionScreens {
    /**
     * Each subclass supplies its own rule, with or without a StandardTestDispatcher, and every
     * step below goes through it.
     */
    abstract val rule: ComposeTestRule

    /**
     * Launches the main activity, waits for Records, hands the scenario to block for picker and
     * recreate calls, and closes the activity afterwards.
     */
    protected fun home(block: (ActivityScenario<MainActivity>) -> Unit) =
        ActivityScenario.launch(MainActivity::class.java).use { rule.waitForText("Records"); block(it) }

    /**
     * Returns every transaction, for any user, from the first emission of the list.
     */
    protected fun transactions() = runBlocking { container.transactionsRepository.getAllTransactionsList().first() }

    /**
     * Builds and inserts a transaction. Its category is looked up by name, and when payment is
     * given, so are the payment account and method. first throws when a name has no match. The row
     * is returned exactly as built, with its id.
     */
    protected fun seed(userId: UUID, label: String, amount: String, isIn: Boolean, category: String, at: Instant = Instant.now(),
                     description: String? = null, payment: Pair<String, String>? = null): TransactionEntity = runBlocking {
        // Uses the account's first category with that name.
        val categoryId = container.categoriesRepository.getAllCategoriesByUserStream(userId).first().first { it.name == category }.id
        val account = payment?.let { p -> container.paymentsRepository.getAllAccountsWithMethodsStream(userId).first().first { it.account.name == p.first } }
        val tx = TransactionEntity(amount = BigDecimal(amount), isIn = isIn, userId = userId, categoryId = categoryId, label = label,
            description = description, paymentAccountId = account?.account?.id,
            paymentMethodId = account?.methods?.first { it.name == payment.second }?.id, createdAt = at)
        container.transactionsRepository.insertTransaction(tx)
        tx
    }

    /** An image stored as the app stores one, linked to the transaction; returns its file. */
    protected fun attachImage(userId: UUID, txId: UUID): File = runBlocking {
        val id = UUID.randomUUID()
        // A one-byte file named by a fresh id, placed in the images directory.
        val file = File(AssetManager.getImagesDir(context), id.toString()).apply { writeBytes(byteArrayOf(9)) }
        container.assetsRepository.insert(Asset(id, "old.jpg", "images/$id", "jpg", "image/jpeg", 1, userId))
        // Links the asset to the transaction once the asset row exists.
        container.transactionsRepository.insertAsset(txId, id)
        file
    }

    /**
     * Each None lookup has to match a single clickable node; the second lookup runs only after the
     * account has been chosen.
     */
    protected fun fillForm(category: String, account: String, method: String, day: String?) {
        tap(hasContentDescription("Pick Category"))
        click(hasText(category))
        tap(hasText("None") and hasClickAction())
        click(hasText(account))
        tap(hasText("None") and hasClickAction())
        click(hasText(method))
        // A null day leaves the date as the form set it.
        if (day == null) return
        tap(hasText("Transaction date"))
        // Matches the day by a substring of its label, then clicks OK twice, each click waiting
        // for its own button.
        tap(hasText(day, substring = true))
        click(hasText("OK"))
        click(hasText("OK"))
    }

    /** Opens the Records filter card, runs [edit] in it and confirms. */
    protected fun filter(edit: () -> Unit) {
        // The filter button is a clickable sibling of the Transactions heading, excluding the Add
        // Transaction button.
        click(hasClickAction() and hasAnySibling(hasText("Transactions")) and !hasContentDescription("Add Transaction"))
        rule.waitForIdle()
        edit()
        // Confirms through the semantics action, so a covered button still responds.
        tap(hasText("Confirm"))
        rule.waitForIdle()
    }

    /** The Records list holds exactly these rows: as many results as labels, each of them among them. */
    protected fun shows(vararg labels: String) {
        // The count text comes first, so no extra rows can hide in the list; then each label is
        // scrolled to, which fails if any row is missing.
        waitFor(hasText("${labels.size} Results"))
        // Scrolls the list to each label in turn.
        labels.forEach { rule.onNode(hasScrollToNodeAction()).performScrollToNode(hasText(it)) }
    }

    /** Answers the photo picker the app just opened with [uri]. */
    protected fun pick(scenario: ActivityScenario<MainActivity>, uri: Uri) = rule.answerPicker(scenario, uri)

    /** The text that follows [label] on screen. */
    protected fun after(label: String) = screenText(rule).let { it[it.indexOf(label) + 1] }

    /**
     * Sends a system back press through Espresso.
     */
    protected fun pressBack() = androidx.test.espresso.Espresso.pressBack()

    /** Waits for the node, then taps it; [tap] acts on it directly, as the form's rows may lie under the Save button. */
    protected fun click(matcher: SemanticsMatcher) = waitFor(matcher).performClick()

    /**
     * Runs OnClick through semantics instead of a touch, so the node does not need to be hit at
     * its position on screen.
     */
    protected fun tap(matcher: SemanticsMatcher) = waitFor(matcher).performSemanticsAction(SemanticsActions.OnClick)

    /** Waits for [done], running the main looper's messages (the dialogs' windows) as the device would. */
    protected fun until(done: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); done() }

    protected fun waitFor(matcher: SemanticsMatcher): SemanticsNodeInteraction {
        // Polls until at least one node matches.
        until { rule.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        // The interaction fails when it is used if several nodes match.
        return rule.onNode(matcher)
    }

    /**
     * Shortcut for waiting on a node that shows exactly text.
     */
    protected fun ComposeTestRule.waitForText(text: String) { waitFor(hasText(text)) }
}
