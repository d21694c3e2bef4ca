/*
 * Robolectric tests that drive the Backups screen through Compose to create and restore backups,
 * and that call the archive helpers directly to check encryption and unzipping. PickedFolder is a
 * documents provider over a temp folder and plays the folder or file the user picks. setUp creates
 * its root and registers it, pick answers the app's pending picker request with a Uri, and the app
 * writes through the output stream that createDocument registers for each new file. seedData fills
 * the database and image folder, and rows snapshots every table as sets so states compare
 * regardless of order. advanceUntil steps the Compose clock and main looper by hand while a backup
 * or restart countdown runs, and keys are built from the typed password followed by the
 * NativeEncryptionCodeMan code.
 */
package com.nortatro.expensetracker

import android.app.Activity
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.MatrixCursor
import android.net.Uri
import android.os.CancellationSignal
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.DocumentsContract
import android.provider.DocumentsProvider
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.context
import com.nortatro.expensetracker.support.installStandInKeyStore
import com.nortatro.expensetracker.support.ResetAppRule
import com.nortatro.expensetracker.support.seedAccount
import com.nortatro.expensetracker.util.AssetManager
import com.nortatro.expensetracker.util.backup.BackupWorker
import com.nortatro.expensetracker.util.backup.NativeEncryptionCodeMan
import com.nortatro.expensetracker.util.backup.decryptStreamToFile
import com.nortatro.expensetracker.util.backup.deriveKeyFromPassword
import com.nortatro.expensetracker.util.backup.loadPreviewData
import com.nortatro.expensetracker.util.backup.prepareBackupContents
import com.nortatro.expensetracker.util.backup.retrieveBackupPassword
import com.nortatro.expensetracker.util.backup.storeFile
import com.nortatro.expensetracker.util.backup.unzipFile
import java.io.File
import java.io.FileNotFoundException
import java.math.BigDecimal
import java.nio.file.Files
import java.security.Permission
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.zip.ZipEntry
import java.util.zip.ZipFile
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** J24 create a backup, J25 restore it (Settings › Backups), and the archive's encryption and unzip rules. */
@RunWith(RobolectricTestRunner::class)
class BackupTest {
    /**
     * Order 0 makes the reset rule wrap the compose rule, so the app is reset before any activity
     * is launched.
     */
    @get:Rule(order = 0) val reset = ResetAppRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule()
    /**
     * Appended to every typed password before deriveKeyFromPassword; the tests rebuild keys this
     * way to read archives the app wrote and to feed archives to the app.
     */
    private val code = NativeEncryptionCodeMan().getEncryptionCode()
    /**
     * Three bytes written as each seeded image; restoreBackup compares the restored receipt with
     * them byte for byte.
     */
    private val photo = byteArrayOf(1, 2, 3)

    @Before fun setUp() {
        // A fresh folder per test, kept in the companion's static field so the provider and the
        // tests reach it without sharing an instance.
        PickedFolder.root = Files.createTempDirectory("picked").toFile()
        // The authority routes every test.picked Uri to this provider. DocumentsProvider refuses
        // to attach unless it is exported, grants Uri permissions and is guarded by
        // MANAGE_DOCUMENTS, hence these fields.
        Robolectric.buildContentProvider(PickedFolder::class.java).create(ProviderInfo().apply {
            authority = PickedFolder.AUTHORITY; exported = true; grantUriPermissions = true
            readPermission = android.Manifest.permission.MANAGE_DOCUMENTS; writePermission = readPermission
        })
        installStandInKeyStore()
    }

    /**
     * Two runs in one activity: a password-protected one, checked by decrypting the archive and
     * listing its entries, then one with no password, checked by reading its preview.
     */
    @Test fun createBackup() {
        val receipt = seedData()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openBackups()
            rule.onNodeWithText("Start Backup").performClick()
            rule.onNodeWithText("Password").performTextInput("s3cret")
            // Flips the one toggleable node on the dialog; afterwards the password is read back
            // with retrieveBackupPassword.
            rule.onNode(isToggleable()).performClick()
            rule.onNodeWithText("Backup with Password").performClick()
            // The tree Uri makes the app create its archive through createDocument, so it lands in
            // the temp root.
            pick(scenario, PickedFolder.treeUri)
            advanceUntil { shows("Backup Complete") }
            // single() also asserts that exactly one file was written.
            val archive = PickedFolder.root.listFiles()!!.single()
            assertTrue(archive.name.endsWith(".zip"))
            assertEquals("s3cret", retrieveBackupPassword(context))
            val zip = File(context.cacheDir, "check.zip")
            // A wrong key fails here, and ZipFile below only opens if the decrypted bytes form a
            // zip.
            archive.inputStream().use { decryptStreamToFile(it, zip, deriveKeyFromPassword("s3cret$code".toCharArray())) }
            val names = ZipFile(zip).use { z -> z.entries().toList().map { it.name } }
            // The image entry is named after the receipt file, which seedData names after the
            // asset id.
            assertTrue(names.containsAll(listOf("backup.json", "assets/${receipt.name}")))

            // A second run, with the password field emptied: the backup goes without a password.
            rule.onNodeWithText("Start Backup").assertIsEnabled().performClick()
            rule.onNodeWithText("Password").performTextClearance()
            rule.onNodeWithText("Backup without Encryption").performClick()
            pick(scenario, PickedFolder.treeUri)
            // The status alone is still on screen from the first run, so the second file is what
            // shows that this run finished.
            advanceUntil { PickedFolder.root.list()!!.size == 2 && shows("Backup Complete") }
            val second = PickedFolder.root.listFiles()!!.single { it != archive }
            // The restore screen derives the key of a blank password the same way.
            val dir = prepareBackupContents(context, PickedFolder.uriOf(second), deriveKeyFromPassword(code.toCharArray()))
            // Two users, Ann and Bob from seedData; uriOf registers a read stream for the file so
            // prepareBackupContents can open it.
            assertEquals(2, runBlocking { loadPreviewData(context, dir) }.userCount)
        }
    }

    /**
     * One run fails, and then a second run in the same screen succeeds.
     */
    @Test fun failedBackupThenGoodOne() {
        seedAccount("Ann")
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openBackups()
            // A folder that is gone takes no file: the run shows its failure.
            PickedFolder.root.delete()
            rule.onNodeWithText("Start Backup").performClick()
            rule.onNodeWithText("Backup without Encryption").performClick()
            pick(scenario, PickedFolder.treeUri)
            advanceUntil { shows("Could not create backup file") }

            // The next run, into a folder that takes the file, ends on its own status.
            PickedFolder.root.mkdir()
            rule.onNodeWithText("Start Backup").assertIsEnabled().performClick()
            rule.onNodeWithText("Backup without Encryption").performClick()
            pick(scenario, PickedFolder.treeUri)
            // One file means the failed run left nothing behind.
            advanceUntil { PickedFolder.root.list()!!.size == 1 && shows("Backup Complete") }
        }
    }

    /**
     * Backs up through BackupWorker, changes the data, then restores through the screen. A wrong
     * password leaves everything as it is, while the right one shows the backup's counts and then
     * restarts the app. Tables, the receipt and the image folder end as they were at backup time.
     */
    @Test fun restoreBackup() {
        val receipt = seedData()
        val before = rows()
        // The worker gets the password already joined with the code; the second callback rethrows,
        // so a failed backup fails the test.
        runBlocking { BackupWorker(context, PickedFolder.treeUri, "s3cret$code").doWork({}, { throw it }) }
        val archive = PickedFolder.uriOf(PickedFolder.root.listFiles()!!.single())
        // The data changes after the backup.
        runBlocking {
            val tx = container.transactionsRepository.getAllTransactionsList().first().first { it.label == "Lunch" }
            container.transactionsRepository.deleteTransaction(tx)
            seedAccount("Zed")
        }
        // The restore must bring this file back and remove the stray one added next.
        receipt.delete()
        val stray = File(AssetManager.getImagesDir(context), "stray").apply { writeBytes(photo) }
        // Used after the wrong-password attempt to prove that it changed no row.
        val changed = rows()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            openBackups()
            rule.onNodeWithText("Restore backup").performClick()
            rule.onNodeWithText("Password").performTextInput("wrong")
            rule.onNodeWithText("Choose Backup File").performClick()
            pick(scenario, archive)
            rule.waitUntil(20_000) { rule.onAllNodesWithText("password is incorrect", substring = true).fetchSemanticsNodes().isNotEmpty() }
            assertEquals(changed, rows())

            rule.onNodeWithText("Password").performTextReplacement("s3cret")
            rule.onNodeWithText("Choose Backup File").performClick()
            pick(scenario, archive)
            // The preview counts come from the archive, not the live data: two users (Ann and Bob,
            // without Zed) and two transactions (Lunch and the loan payment).
            rule.waitUntil(20_000) { shows("Users: 2") }
            rule.onNodeWithText("Transactions: 2").assertExists()
            // restartApp ends the process after starting the launcher: the test stops that exit.
            System.setSecurityManager(object : SecurityManager() {
                // Allowing every permission lets the manager be installed and later cleared; only
                // exit is blocked.
                override fun checkPermission(perm: Permission) {}
                // If exit is called inside a coroutine, a CancellationException ends that
                // coroutine without being reported as a crash.
                override fun checkExit(status: Int) = throw CancellationException("exit($status)")
            })
            try {
                rule.onNodeWithText("Confirm Restore").performClick()
                // Back during the countdown keeps the screen, so the restart still comes.
                advanceUntil { shows("Restore Complete! Restarting app...") }
                scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
                val app = shadowOf(RuntimeEnvironment.getApplication())
                var restart: Intent? = null
                advanceUntil {
                    // The shadow's queue of started activities is drained as it is read, so a
                    // found intent is kept across later polls with restart ?: ... .
                    restart = restart ?: generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == MainActivity::class.java.name }
                    restart != null
                }
                // The restart intent must clear the old task.
                assertTrue(restart!!.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
            } finally {
                // Later tests run without the manager.
                System.setSecurityManager(null)
            }
        }
        // Every table matches the snapshot taken before the backup: Lunch is back and Zed is gone.
        assertEquals(before, rows())
        assertArrayEquals(photo, receipt.readBytes())
        assertFalse(stray.exists())
    }

    @Test fun archiveEncryptionAndUnzipRules() {
        val plain = File(context.cacheDir, "plain.zip").apply { writeBytes("zip bytes".toByteArray()) }
        val key = deriveKeyFromPassword("pw$code".toCharArray())
        // storeFile encrypts the plain file into a.zip inside the picked tree, using the same key
        // as below.
        storeFile(context, plain, PickedFolder.treeUri, key, "a.zip")
        val stored = File(PickedFolder.root, "a.zip")
        // ISO_8859_1 maps each byte to one char, so the text is found only if the stored bytes
        // contain it in plain form.
        assertFalse(stored.readBytes().toString(Charsets.ISO_8859_1).contains("zip bytes"))
        val out = File(context.cacheDir, "out.zip")
        stored.inputStream().use { decryptStreamToFile(it, out, key) }
        assertEquals("zip bytes", out.readText())
        // Another password's key fails the GCM tag; a file shorter than the IV is refused.
        assertThrows(Exception::class.java) {
            stored.inputStream().use { decryptStreamToFile(it, out, deriveKeyFromPassword("other$code".toCharArray())) }
        }
        // The input has only five bytes.
        assertThrows(IllegalArgumentException::class.java) { "short".byteInputStream().use { decryptStreamToFile(it, out, key) } }

        // Entries that resolve outside the target folder (also into a sibling sharing its name) are skipped.
        val base = Files.createTempDirectory("unzip").toFile()
        val zip = File(base, "in.zip")
        ZipOutputStream(zip.outputStream()).use { z ->
            listOf("backup.json", "assets/a", "../evil", "../target2/evil").forEach { z.putNextEntry(ZipEntry(it)); z.write(1); z.closeEntry() }
        }
        val target = File(base, "target")
        unzipFile(zip, target)
        assertTrue(File(target, "backup.json").exists() && File(target, "assets/a").exists())
        assertFalse(File(base, "evil").exists() || File(base, "target2/evil").exists())
    }

    /** Two accounts (one with a photo), their categories, a transaction with an image, a client and a loan. */
    private fun seedData(): File = runBlocking {
        val ann = seedAccount("Ann")
        seedAccount("Bob")
        val images = AssetManager.getImagesDir(context)
        // Each call writes the photo bytes under the asset's id and then inserts the asset row, so
        // file and row always come in pairs.
        suspend fun image() = Asset(fileName = "receipt.jpg", filePath = "", fileExtension = "jpg", mimeType = "image/jpeg",
            fileSize = 3, uploadedBy = ann.id).also { File(images, it.id.toString()).writeBytes(photo); container.assetsRepository.insert(it) }
        // The first image becomes Ann's avatar; the second, below, is linked to the Lunch
        // transaction.
        container.accountsRepository.updateAccount(ann.copy(avatarAssetId = image().id))
        val receipt = image()
        val tx = container.transactionsRepository
        // Food is one of the categories that seedAccount creates.
        val food = container.categoriesRepository.getAllCategoriesByUserStream(ann.id).first().first { it.name == "Food" }
        val txId = UUID.randomUUID()
        // A known id lets the receipt be linked to this transaction.
        tx.insertTransaction(id = txId, amount = BigDecimal("12.50"), isIn = false, userId = ann.id, categoryId = food.id, label = "Lunch")
        tx.insertAsset(txId, receipt.id)
        val client = ClientEntity(name = "Carl", userId = ann.id)
        container.clientRepository.insertClient(client)
        val loan = LoanEntity(clientId = client.id, label = "Car")
        container.loanRepository.insertLoan(loan)
        // A loan payment of 100, the second of the two transactions the restore preview counts.
        tx.insertTransaction(amount = BigDecimal("100"), isIn = false, userId = ann.id, loanId = loan.id)
        File(images, receipt.id.toString())
    }

    /**
     * One set per table, ten in all, so comparisons ignore row order.
     */
    private fun rows(): List<Set<Any>> = runBlocking {
        with(container) {
            listOf(accountsRepository.getAllAccountsStream().first(), categoriesRepository.getAllCategoriesStream().first(),
                clientRepository.getAllClientsList().first(), loanRepository.getAllLoansList().first(),
                transactionsRepository.getAllTransactionsList().first(), assetsRepository.getAllAssets().first(),
                transactionsRepository.getAllTransactionAssetCrossRefs().first(), paymentsRepository.getAllAccounts().first(),
                paymentsRepository.getAllMethods().first(), paymentsRepository.getAllCrossRefs().first()).map { it.toSet() }
        }
    }

    /**
     * Advances the clock and the main looper by hand until [done]: the backup runs in a LaunchedEffect
     * and the restart waits on a countdown, which keep Compose from idling on its own.
     */
    private fun advanceUntil(done: () -> Boolean) {
        // With auto-advance off, time moves only by the 100 ms steps below.
        rule.mainClock.autoAdvance = false
        try {
            // Each poll flushes snapshot changes, moves the clock 100 ms, runs queued main-looper
            // tasks, and only then checks the condition.
            rule.waitUntil(20_000) { Snapshot.sendApplyNotifications(); rule.mainClock.advanceTimeBy(100); shadowOf(Looper.getMainLooper()).idle(); done() }
        } finally {
            // Restored even on timeout, so later waits use the automatic clock.
            rule.mainClock.autoAdvance = true
        }
    }

    private fun shows(text: String) = rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    private fun openBackups() {
        rule.waitUntil(20_000) { shows("Settings") }
        rule.onNodeWithText("Settings").performClick()
        // Backups is scrolled into the settings list before it is clicked.
        rule.onNode(hasScrollToIndexAction()).performScrollToNode(hasText("Backups"))
        rule.onNodeWithText("Backups").performClick()
        rule.waitForIdle()
    }

    /** Answers the system picker the app just opened with [uri]. */
    private fun pick(scenario: ActivityScenario<MainActivity>, uri: Uri) {
        // Lets the app finish launching its picker before the request is read.
        rule.waitForIdle()
        scenario.onActivity { activity ->
            val request = shadowOf(activity).nextStartedActivityForResult
            // The request code routes the result through the registry to the launcher that opened
            // the picker, as if the user had chosen this Uri.
            activity.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, Intent().setData(uri))
        }
    }
}

/**
 * The folder the user picks: a documents provider over a temp folder. Its files are read and written
 * through streams registered with Robolectric's content resolver, as closing a ParcelFileDescriptor
 * needs java.io internals that Java 17 keeps closed.
 */
class PickedFolder : DocumentsProvider() {
    companion object {
        const val AUTHORITY = "test.picked"
        lateinit var root: File
        /**
         * Tree Uri on the document id root; no query checks that id.
         */
        val treeUri: Uri get() = DocumentsContract.buildTreeDocumentUri(AUTHORITY, "root")
        /**
         * The document id is the file name. Each call registers a fresh read stream for that Uri
         * with the shadow resolver.
         */
        fun uriOf(file: File): Uri = DocumentsContract.buildDocumentUri(AUTHORITY, file.name).also { uri ->
            shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStreamSupplier(uri) { file.inputStream() }
        }
    }

    override fun onCreate() = true
    /**
     * The cursors have columns but no rows.
     */
    override fun queryRoots(projection: Array<String>?) = MatrixCursor(projection ?: arrayOf(DocumentsContract.Root.COLUMN_ROOT_ID))
    override fun queryDocument(id: String, projection: Array<String>?) = MatrixCursor(projection ?: arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID))
    override fun queryChildDocuments(id: String, projection: Array<String>?, sort: String?) = queryDocument(id, projection)
    /**
     * Every id counts as a child of every parent, so Uris built under the tree pass the check.
     */
    override fun isChildDocument(parentId: String, id: String) = true
    /**
     * Any open that reaches the provider fails, so only Uris with a registered stream can be read
     * or written.
     */
    override fun openDocument(id: String, mode: String, signal: CancellationSignal?): ParcelFileDescriptor = throw FileNotFoundException(id)
    override fun createDocument(parentId: String, mimeType: String, name: String): String {
        var file = File(root, name)
        var n = 1
        // A taken name gets a counter: backup.zip, then backup (1).zip, then backup (2).zip. The
        // new name always ends in .zip.
        while (!file.createNewFile()) file = File(root, "${name.removeSuffix(".zip")} (${n++}).zip")
        // This is the tree-based document Uri that DocumentsContract.createDocument hands back to
        // the app, so the app's writes reach this file.
        shadowOf(context!!.contentResolver).registerOutputStreamSupplier(
            DocumentsContract.buildDocumentUriUsingTree(treeUri, file.name)) { file.outputStream() }
        return file.name
    }
}
