package com.nortatro.expensetracker.util.backup

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.util.AssetManager
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStreamWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.SecretKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

const val BACKUP_JSON_FILE = "backup.json"

// Use a Json instance with line-by-line printing disabled for compact JSON
private val compactJson = Json {
    prettyPrint = false // This makes the output a single line
    allowStructuredMapKeys = true
    // Fields left at their default values are still written, so the file lists every field.
    encodeDefaults = true
    // This only affects decoding, where keys the current classes don't know are skipped.
    ignoreUnknownKeys = true
}

// Helper function to copy a file
private fun copyFile(source: File, destination: File) {
    FileInputStream(source).use { inputStream ->
        FileOutputStream(destination).use { outputStream ->
            inputStream.copyTo(outputStream)
        }
    }
}

// Helper function to zip a folder
private fun zipFolder(sourceFolder: File, outputZip: File) {
    ZipOutputStream(BufferedOutputStream(FileOutputStream(outputZip))).use { zos ->
        zipFileRecursively(sourceFolder, sourceFolder, zos)
    }
}

private fun zipFileRecursively(rootDir: File, sourceFile: File, zos: ZipOutputStream) {
    if (sourceFile.isDirectory) {
        // Only files become entries; empty directories leave nothing in the archive, and a null
        // listing is skipped.
        sourceFile.listFiles()?.forEach { child ->
            zipFileRecursively(rootDir, child, zos)
        }
    } else {
        // Entry names are relative to the root folder, giving "backup.json" and "assets/<name>"
        // with no cache path prefix.
        val relativePath = sourceFile.relativeTo(rootDir).path
        // The file is opened before the entry starts, so an unreadable file throws before an empty
        // entry is written.
        FileInputStream(sourceFile).use { fis ->
            zos.putNextEntry(ZipEntry(relativePath))
            fis.copyTo(zos)
            zos.closeEntry()
        }
    }
}

/**
 * Stores the given file at the specified backupUri using SAF.
 *
 * @param context The context to access ContentResolver.
 * @param inputFile The file to backup (e.g., backup.zip).
 * @param backupUri The tree URI where the backup file will be stored.
 * @param secretKey Key used to encrypt the backup with AES/GCM, or null to store it unencrypted.
 * @param outputFileName Name of the file created in the backup directory.
 */
fun storeFile(context: Context, inputFile: File, backupUri: Uri, secretKey: SecretKey?, outputFileName: String) {

    val backupDir = DocumentFile.fromTreeUri(context, backupUri)
        ?: throw IllegalArgumentException("Invalid backup URI")
    // A null result means the provider refused to create the file.
    val destFile = backupDir.createFile("application/zip", outputFileName)
        ?: throw IllegalStateException("Could not create backup file")

    context.contentResolver.openOutputStream(destFile.uri)?.use { outputStream ->
        if (secretKey == null) {
            // Unencrypted backup: just copy
            inputFile.inputStream().use { inputStream ->
                inputStream.copyTo(outputStream)
            }
        } else {
            val cipher = Cipher.getInstance("AES/GCM/NoPadding")
            // Init without parameters makes the provider pick a fresh random IV for each backup,
            // so it must be saved alongside the data.
            cipher.init(Cipher.ENCRYPT_MODE, secretKey)
            // Write the IV first
            outputStream.write(cipher.iv)
            // Closing this stream runs doFinal, which writes the GCM authentication tag after the
            // ciphertext; the file is incomplete and can't be decrypted without that close.
            CipherOutputStream(outputStream, cipher).use { cipherOut ->
                inputFile.inputStream().use { inputStream ->
                    inputStream.copyTo(cipherOut)
                }
            }
        }
    } ?: throw IllegalStateException("Could not open output stream for backup file")
}

private suspend fun collectAllData(context: Context): BackupData = withContext(Dispatchers.IO) {
    val container = AppDataContainer(context)
    // Any failure reading the package info is recorded as "unknown" rather than stopping the
    // backup.
    val appVersionCode = try {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        packageInfo.versionCode.toString()
    } catch (e: Exception) {
        "unknown"
    }

    // Each first() takes the stream's current value once and stops collecting.
    val accounts = container.accountsRepository.getAllAccountsStream().first().map { SerializableAccount.fromEntity(it) }
    val categories = container.categoriesRepository.getAllCategoriesStream().first().map { SerializableCategory.fromEntity(it) }
    val clients = container.clientRepository.getAllClientsList().first().map { SerializableClient.fromEntity(it) }
    val loans = container.loanRepository.getAllLoansList().first().map { SerializableLoan.fromEntity(it) }
    val transactions = container.transactionsRepository.getAllTransactionsList().first().map { SerializableTransaction.fromEntity(it) }
    val assets = container.assetsRepository.getAllAssets().first().map { SerializableAsset.fromEntity(it) }
    val paymentAccounts = container.paymentsRepository.getAllAccounts().first().map { SerializablePaymentAccount.fromEntity(it) }
    val paymentMethods = container.paymentsRepository.getAllMethods().first().map { SerializablePaymentMethod.fromEntity(it) }
    val transactionAssetCrossRefs = container.transactionsRepository.getAllTransactionAssetCrossRefs().first().map { SerializableTransactionAssetCrossRef.fromEntity(it) }
    val paymentMethodAccountCrossRefs = container.paymentsRepository.getAllCrossRefs().first().map { SerializablePaymentMethodAccountCrossRef.fromEntity(it) }

    return@withContext BackupData(
        v = appVersionCode,
        data = mapOf(
            BackupTableName.ACCOUNTS to AccountsData(accounts),
            BackupTableName.CATEGORIES to CategoriesData(categories),
            BackupTableName.CLIENTS to ClientsData(clients),
            BackupTableName.LOANS to LoansData(loans),
            BackupTableName.TRANSACTIONS to TransactionsData(transactions),
            BackupTableName.ASSETS to AssetsData(assets),
            BackupTableName.TRANSACTION_ASSET_CROSSREF to TransactionAssetCrossRefsData(transactionAssetCrossRefs),
            BackupTableName.PAYMENT_ACCOUNTS to PaymentAccountsData(paymentAccounts),
            BackupTableName.PAYMENT_METHODS to PaymentMethodsData(paymentMethods),
            BackupTableName.PAYMENT_METHOD_ACCOUNT_CROSSREF to PaymentMethodAccountCrossRefsData(paymentMethodAccountCrossRefs)
        )
    )
}

suspend fun performBackupWithProgress(
    context: Context,
    secretKey: SecretKey?,
    backupUri: Uri,
    progressCallback: suspend (Int) -> Unit
) {
    // 1. Create a temporary working directory in the app's cache
    val tempFolder = File(context.cacheDir, "backup_temp")
    // Clears leftovers from an earlier run that failed before cleanup, so stale files don't end up
    // in the archive.
    if (tempFolder.exists()) tempFolder.deleteRecursively()
    tempFolder.mkdirs()
    progressCallback.invoke(10) // Progress: 10%

    // 2. Collect & Serialize all your data
    val backupData = collectAllData(context)
    progressCallback.invoke(40) // Progress: 40%

    val json = compactJson.encodeToString(BackupData.serializer(), backupData)
    progressCallback.invoke(60) // Progress: 60%


    // 3. Write the JSON data to a temporary backup.json file
    val jsonFile = File(tempFolder, BACKUP_JSON_FILE)
    // With no charset given, the platform default is used, which is UTF-8 on Android.
    OutputStreamWriter(jsonFile.outputStream()).use { writer ->
        writer.write(json)
    }
    progressCallback.invoke(70) // Progress: 70%

    // 4. Copy all image assets into a sub-folder
    val sourceAssetsDir = AssetManager.getImagesDir(context)
    val tempAssetsDir = File(tempFolder, "assets")
    if (tempAssetsDir.exists()) tempAssetsDir.deleteRecursively()
    tempAssetsDir.mkdirs()

    if (sourceAssetsDir.exists()) {
        // Copies only the direct children of the images folder, keeping their file names.
        sourceAssetsDir.listFiles()?.forEach { file ->
            copyFile(file, File(tempAssetsDir, file.name))
        }
    }
    progressCallback.invoke(80) // Progress: 80%

    // 5. Zip the entire temporary folder (backup.json + assets folder)
    val zipFile = File(context.cacheDir, "backup.zip")
    // The ZIP is built in cacheDir, not inside tempFolder, so the archive never includes itself.
    zipFolder(tempFolder, zipFile)

    // 6. Store the final ZIP file, encrypted when a key is given
    val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    progressCallback.invoke(85) // Progress: 85%

    storeFile(context, zipFile, backupUri, secretKey, "finalysis_backup_${timestamp}.zip")
    progressCallback.invoke(99) // Progress: 99%

    // 7. Clean up temporary files
    tempFolder.deleteRecursively()
    zipFile.delete()

    // 100 is reported only when every step succeeds; after an exception the temp files stay until
    // the next run deletes them.
    progressCallback.invoke(100) // Progress: 100%
}

/**
 * One backup run into the folder at [uri]. The key is derived from [password] when one is given,
 * and the backup is stored unencrypted otherwise.
 */
class BackupWorker(
    private val context: Context,
    private val uri: Uri,
    private val password: String?
) {
    suspend fun doWork(onProgressUpdate: (Int) -> Unit, onJobFailed: (Exception) -> Unit) {
        try {
            val secretKey = password?.let { deriveKeyFromPassword(it.toCharArray()) }
            performBackupWithProgress(context, secretKey, uri) { onProgressUpdate(it) }
        } catch (e: Exception) {
            onJobFailed(e)
        }
    }
}
