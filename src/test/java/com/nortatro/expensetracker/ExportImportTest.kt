/*
 * Runs the app's CSV export and import end to end under Robolectric, and also checks the import
 * worker and the date-format detector directly. FolderProvider is registered before each test so
 * that the folder URI the app is handed belongs to a known authority. The bytes the app exports go
 * to a file in FolderProvider.dir, through an output stream registered on the shadow content
 * resolver. Each UI test seeds data through the container repositories, launches MainActivity, and
 * opens Export or Import from Settings. It answers the system picker with pick(), then reads the
 * written file or queries the repositories.
 */
package com.nortatro.expensetracker

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsContract.Document
import android.provider.DocumentsProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isPopup
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.test.core.app.ActivityScenario
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.context
import com.nortatro.expensetracker.support.ResetAppRule
import com.nortatro.expensetracker.support.seedAccount
import com.nortatro.expensetracker.ui.screens.importdata.CategoryStrategy
import com.nortatro.expensetracker.ui.screens.importdata.DateFormatDetector
import com.nortatro.expensetracker.ui.screens.importdata.Field
import com.nortatro.expensetracker.ui.screens.importdata.ImportWorker
import java.io.File
import java.io.FileNotFoundException
import java.math.BigDecimal
import java.nio.file.Files
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows

/** The device's document storage: one folder (tree "root") in which the app may create files. */
class FolderProvider : DocumentsProvider() {
    /**
     * Returning true marks the provider as loaded; nothing else is set up.
     */
    override fun onCreate() = true
    /**
     * Returns a cursor with only the root-id column and no rows.
     */
    override fun queryRoots(projection: Array<String>?) = MatrixCursor(arrayOf(DocumentsContract.Root.COLUMN_ROOT_ID))
    override fun queryDocument(documentId: String, projection: Array<String>?) = MatrixCursor(arrayOf(Document.COLUMN_DOCUMENT_ID))
    override fun queryChildDocuments(parentDocumentId: String, projection: Array<String>?, sortOrder: String?) =
        MatrixCursor(arrayOf(Document.COLUMN_DOCUMENT_ID))
    /**
     * The display name becomes the document id, so creating "finalysis_export.csv" yields the tree
     * URI plus that name, which is exactly the URI the export test registers its stream for.
     */
    override fun createDocument(parentDocumentId: String, mimeType: String, displayName: String) = displayName
    // Streams are registered with the resolver instead: closing a ParcelFileDescriptor needs JVM opens this run lacks.
    override fun openDocument(documentId: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor =
        throw FileNotFoundException(documentId)

    companion object {
        const val AUTHORITY = "test.documents"
        // Created once, when the companion is first used, and shared by every test in the run;
        // tests write files here by name.
        val dir: File = Files.createTempDirectory("picked-folder").toFile()
        // Builds, creates and attaches the provider under AUTHORITY, exported with
        // MANAGE_DOCUMENTS as both the read and the write permission.
        fun register() = Robolectric.buildContentProvider(FolderProvider::class.java).create(ProviderInfo().apply {
            authority = AUTHORITY; exported = true; grantUriPermissions = true
            readPermission = "android.permission.MANAGE_DOCUMENTS"; writePermission = readPermission
        })
    }
}

@RunWith(RobolectricTestRunner::class)
class ExportImportTest {
    /**
     * Order 0 makes the reset rule the outer one, so app state is reset before the compose rule
     * starts and after it ends.
     */
    @get:Rule(order = 0) val reset = ResetAppRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()

    /**
     * Runs before every test, so the authority resolves before MainActivity is launched.
     */
    @Before fun setUp() {
        FolderProvider.register()
    }

    /**
     * %02d pads the day: noon(1) is 2024-03-01T12:00:00Z. Noon UTC keeps the local date the same
     * for offsets of under twelve hours.
     */
    private fun noon(day: Int) = Instant.parse("2024-03-%02dT12:00:00Z".format(day))

    /** Answers the app's open-document/folder request the way the system picker does. */
    private fun ActivityScenario<MainActivity>.pick(uri: Uri) = onActivity {
        // Must run after the click that started the picker; the picker request is taken from the
        // shadow's queue of activities started for a result.
        val shadow = Shadows.shadowOf(it)
        // Delivers RESULT_OK with the picked URI as data, which is what the app's picker callback
        // receives.
        shadow.receiveResult(shadow.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
    }

    /**
     * Polls for up to 20 seconds until a node with this text exists, and fails the test on
     * timeout.
     */
    private fun ComposeTestRule.waitForText(text: String) =
        waitUntil(20_000) { onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    private fun ComposeTestRule.openSettingsRow(name: String) {
        // hasClickAction picks the clickable Settings entry rather than any other node with that
        // text.
        onNode(hasText("Settings") and hasClickAction()).performClick()
        // Scrolls the first scrollable container until the row is composed; rows off screen do not
        // exist as nodes until then.
        onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText(name))
        onNodeWithText(name).performClick()
    }

    /**
     * Seeds two plain transactions and one loan transaction, then exports twice: without loans 2
     * rows are written, with loans 3.
     */
    @Test fun exportWritesCsvWithAndWithoutLoans() {
        val user = seedAccount("Ann")
        runBlocking {
            // seedAccount's categories must include Food and Salary; first throws otherwise.
            val cats = container.categoriesRepository.getAllCategoriesByUserStream(user.id).first()
            val txs = container.transactionsRepository
            txs.insertTransaction(amount = BigDecimal("25"), isIn = false, userId = user.id,
                categoryId = cats.first { it.name == "Food" }.id, description = "Lunch", createdAt = noon(1))
            txs.insertTransaction(amount = BigDecimal("100"), isIn = true, userId = user.id,
                categoryId = cats.first { it.name == "Salary" }.id, createdAt = noon(2))
            val client = ClientEntity(name = "Bob", userId = user.id).also { container.clientRepository.insertClient(it) }
            val loan = LoanEntity(clientId = client.id, label = "Car").also { container.loanRepository.insertLoan(it) }
            // This row has no category or description; the expected CSV shows Category "Loan" and
            // Description "N/A".
            txs.insertTransaction(amount = BigDecimal("50"), isIn = false, userId = user.id, loanId = loan.id, createdAt = noon(3))
        }
        // The name matches the document id that createDocument returns for the export.
        val file = File(FolderProvider.dir, "finalysis_export.csv")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForText("Settings")
            // The same file is reused; file.outputStream() truncates it, so the second pass
            // replaces the first export instead of appending.
            for (withLoans in listOf(false, true)) {
                rule.openSettingsRow("Export")
                rule.waitForText("Include Loans")
                // The count before the toggle covers only the two non-loan transactions.
                rule.onNodeWithText("2").assertExists()
                // onNode requires exactly one toggleable node on the Export screen.
                if (withLoans) rule.onNode(isToggleable()).performClick()
                val n = if (withLoans) 3 else 2
                rule.onNodeWithText("$n").assertExists()
                rule.onNodeWithText("Choose Folder and Export").performClick()
                // The tree's document id "root" is the folder the app then creates its file in.
                val tree = DocumentsContract.buildTreeDocumentUri(FolderProvider.AUTHORITY, "root")
                // Needed because openDocument throws: opening the created document URI goes to
                // this supplier and writes into the temp file.
                scenario.onActivity { Shadows.shadowOf(it.contentResolver).registerOutputStreamSupplier(
                    DocumentsContract.buildDocumentUriUsingTree(tree, file.name)) { file.outputStream() } }
                scenario.pick(tree)
                rule.waitForText("Export Complete")
                rule.onNodeWithText("$n of $n transactions written").assertExists()
                // Rows are newest first; amounts are signed and carry one decimal (outgoing 25
                // becomes -25.0). Non-loan rows show "-" for Loan and Client.
                val expected = if (withLoans) listOf(
                    "Date,Amount,Description,Category,Loan,Client",
                    "2024-03-03,-50.0,N/A,Loan,Car,Bob",
                    "2024-03-02,100.0,N/A,Salary,-,-",
                    "2024-03-01,-25.0,Lunch,Food,-,-",
                ) else listOf(
                    "Date,Amount,Description,Category",
                    "2024-03-02,100.0,N/A,Salary",
                    "2024-03-01,-25.0,Lunch,Food",
                )
                assertEquals(expected, file.readLines())
                // Back returns to Settings so the next pass can open Export again.
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            }
        }
    }

    /**
     * Pets is not among the seeded categories, so it is the one new category, while Food is
     * reused.
     */
    @Test fun importCsvCreatesUnknownCategory() {
        val user = seedAccount("Ann")
        val csv = File(FolderProvider.dir, "rows.csv")
        // trimIndent strips the shared indentation, so the header is the file's first line.
        csv.writeText(
            """
            Date,Amount,Label,Description,Category
            01/03/2024,-12.50,Lunch,Noodles,Food
            02/03/2024,2000,Pay,March,Salary
            15/03/2024,-40,Vet,Checkup,Pets
            28/03/2024,-9.99,Bus,Pass,Transport
            """.trimIndent()
        )
        // Toggle 1 is First Row Is Header.
        importThroughScreen(csv, 1, listOf("Amount (Numeric)", "Date", "Label", "Description", "Category"),
            "Successfully imported 4 data into 1 new categories")
        runBlocking {
            val cats = container.categoriesRepository.getAllCategoriesByUserStream(user.id).first()
            val txs = container.transactionsRepository.getAllTransactionsStream(user.id).first()
            // Exactly one Pets was created, and Food was not duplicated.
            assertEquals(1, cats.count { it.name == "Pets" })
            assertEquals(1, cats.count { it.name == "Food" })
            val vet = txs.single { it.label == "Vet" }
            // "-40" is stored as 40 with isIn false. BigDecimal equality also compares scale, so
            // the stored amount must have scale 0.
            assertEquals(listOf(BigDecimal("40"), false, "Checkup", cats.single { it.name == "Pets" }.id),
                listOf(vet.amount, vet.isIn, vet.description, vet.categoryId))
            // 15/03/2024 read as dd/MM/yyyy is 15 March, compared in the system time zone.
            assertEquals(LocalDate.of(2024, 3, 15), vet.createdAt.atZone(ZoneId.systemDefault()).toLocalDate())
            assertEquals(setOf("Lunch", "Pay", "Vet", "Bus"), txs.map { it.label }.toSet())
        }
    }

    @Test fun importSkipsTitleRow() {
        val user = seedAccount("Ann")
        val csv = File(FolderProvider.dir, "titled.csv")
        // The title row has blank cells and there is no header, so the columns are offered as
        // "Column 1".."Column 3". Under dd/MM/yyyy, 09/12/2026 is 9 December.
        csv.writeText("March expenses,,\n09/12/2026,-12.50,Lunch\n10/12/2026,-8,Bus\n")
        // Toggle 0 is Skip First Row: the date format is detected from the first row kept.
        importThroughScreen(csv, 0, listOf("Column 2 (Numeric)", "Column 1", "Column 3"),
            "Successfully imported 2 data into 0 new categories")
        val txs = runBlocking { container.transactionsRepository.getAllTransactionsStream(user.id).first() }
        // Maps each label to its local date, so a swapped day and month would fail here.
        assertEquals(mapOf("Lunch" to LocalDate.of(2026, 12, 9), "Bus" to LocalDate.of(2026, 12, 10)),
            txs.associate { it.label to it.createdAt.atZone(ZoneId.systemDefault()).toLocalDate() })
    }

    /** Picks [csv] on the Import screen, turns on the toggle at [toggle], maps [columns] to the fields in order and imports. */
    private fun importThroughScreen(csv: File, toggle: Int, columns: List<String>, summary: String) =
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            rule.waitForText("Settings")
            rule.openSettingsRow("Import")
            rule.onNodeWithText("Pick a CSV file to import").performClick()
            scenario.pick(Uri.fromFile(csv))
            // Waits until the picked file has loaded and the screen shows it.
            rule.waitForText("Unnamed File")
            // The index counts all toggleable nodes in the order they are composed; scrolling
            // first makes the toggle clickable.
            rule.onAllNodes(isToggleable())[toggle].performScrollTo().performClick()
            for (column in columns) {
                // Each pass opens the first dropdown still reading Select Column. This relies on a
                // chosen dropdown no longer showing that text, so columns are assigned to the
                // fields in screen order.
                rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Select Column"))
                rule.onAllNodesWithText("Select Column").onFirst().performScrollTo().performClick()
                // Restricted to the popup so that the same text elsewhere on screen (such as a
                // preview header) is not matched.
                rule.onNode(hasText(column) and hasAnyAncestor(isPopup())).performClick()
            }
            // Fails the import test if the detector picks another pattern.
            rule.waitForText("Auto detected: dd/MM/yyyy")
            rule.onAllNodes(hasScrollToNodeAction()).onFirst().performScrollToNode(hasText("Import Data"))
            rule.onNodeWithText("Import Data").performClick()
            // The summary text confirms the row and new-category counts.
            rule.waitForText(summary)
        }

    /**
     * Starts ImportWorker without the screens, so the selected user and category list are put into
     * AppState first.
     */
    @Test fun importRowRules() {
        val user = seedAccount("Ann")
        AppState.selectedUser = user
        AppState.categories = runBlocking { container.categoriesRepository.getAllCategoriesByUserStream(user.id).first() }
        // Maps each field to a zero-based cell index: the date in cell 0, the amount in 1, the
        // category in 2.
        val cols = mapOf(Field.Date to 0, Field.Amount to 1, Field.Category to 2)
        // Returns the message passed to the error callback, or "" when none is reported; the
        // strategy defaults to Merge.
        fun import(rows: List<List<String>>, strategy: CategoryStrategy = CategoryStrategy.Merge): String {
            var error = ""
            runBlocking { ImportWorker(context, rows, strategy, cols, "dd/MM/yyyy").start({}, { error = it }) }
            return error
        }
        fun txs() = runBlocking { container.transactionsRepository.getAllTransactionsStream(user.id).first() }

        // A bad date or amount names its row and cell, and the import stops before anything is written.
        assertEquals("Error loading transactions. Row: 1, Cell: Date. Please make sure that date has a valid format",
            import(listOf(listOf("01/03/2024", "-5", "Food"), listOf("2024-03-02", "-6", "Food"))))
        // "1,000" is not read as an amount; rows are counted from 0, so the first row is Row 0.
        assertEquals("Error loading categories. Row: 0, Cell: Amount", import(listOf(listOf("01/03/2024", "1,000", "Food"))))
        // Zero rows means the valid first row of the failed date import was not written either.
        assertEquals(0, txs().size)

        // The sign gives the direction (zero is outgoing); Merge reuses "Food", Create adds a second one.
        val food = AppState.categories!!.single { it.name == "Food" }.id
        // Three rows: -12.50 becomes outgoing 12.50, zero is stored as outgoing, and 5 becomes
        // incoming under Salary.
        assertEquals("", import(listOf(listOf("01/03/2024", "-12.50", "Food"), listOf("02/03/2024", "0", "Food"),
            listOf("02/03/2024", "5", "Salary"))))
        // Create makes a fresh Food category even though one already exists.
        assertEquals("", import(listOf(listOf("03/03/2024", "-7", "Food")), CategoryStrategy.Create))
        val newFood = runBlocking { container.categoriesRepository.getAllCategoriesByUserStream(user.id).first() }
            .single { it.name == "Food" && it.id != food }
        // Sorting by the plain string is lexicographic: "0" < "12.50" < "5" < "7". toPlainString
        // keeps the scale, so the amount reads 12.50, not 12.5.
        assertEquals(listOf(Triple("0", false, food), Triple("12.50", false, food), Triple("5", true, AppState.categories!!
            .single { it.name == "Salary" }.id), Triple("7", false, newFood.id)),
            txs().map { Triple(it.amount.toPlainString(), it.isIn, it.categoryId) }.sortedBy { it.first })
    }

    @Test fun dateFormatDetector() {
        // "03/15/2024" has no match because 15 is not a valid month in either position;
        // "yesterday" matches no pattern.
        val cases = mapOf(
            "2024-03-15" to "yyyy-MM-dd",
            "15/03/2024" to "dd/MM/yyyy",
            "15.03.24" to "dd.MM.yy",
            "15-03-2024 14:30" to "dd-MM-yyyy HH:mm",
            "2024/03/15 14:30:05" to "yyyy/MM/dd HH:mm:ss",
            "15/03/2024 02:30 PM" to "dd/MM/yyyy hh:mm a",
            "15/03" to "dd/MM",
            "15.03 14:30" to "dd.MM HH:mm",
            "03/15/2024" to null,
            "yesterday" to null,
        )
        // Comparing whole maps reports every mismatched case at once.
        assertEquals(cases, cases.mapValues { DateFormatDetector.detectPattern(it.key) })
    }
}
