/*
 * Restores the app's data from a backup archive in three stages. prepareBackupContents copies the
 * chosen document into a temporary zip in the cache, decrypting it with AES-GCM when a key is
 * given, and unpacks it. loadPreviewData reads the backup JSON from that folder to report counts.
 * finalizeRestore then replaces the database and image files with the backup's contents and
 * deletes the temporary folders. The folder returned by the first stage is the state shared by the
 * later calls, so it must still exist when finalizeRestore runs.
 */
package com.nortatro.expensetracker.util.backup

import android.content.Context
import android.net.Uri
import com.nortatro.expensetracker.constants.DB_NAME
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.ExpenseTrackerDatabase
import com.nortatro.expensetracker.util.AssetManager
import com.nortatro.expensetracker.util.Currency
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.FileReader
import java.io.InputStream
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import javax.crypto.Cipher
import javax.crypto.CipherInputStream
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.SerializersModule

/**
 * Lets the backup models decode UUID, Instant, BigDecimal and Currency values through these
 * serializers.
 */
private val contextualSerializersModule = SerializersModule {
    contextual(UUID::class, UUIDSerializer)
    contextual(Instant::class, InstantSerializer)
    contextual(BigDecimal::class, BigDecimalSerializer)
    contextual(Currency::class, CurrencySerializer)
}

/**
 * ignoreUnknownKeys lets JSON with fields the models lack still decode, and allowStructuredMapKeys
 * accepts maps whose keys are objects written as arrays.
 */
private val jsonDeserializer =
    Json {
        ignoreUnknownKeys = true
        isLenient = true
        allowStructuredMapKeys = true
        serializersModule = contextualSerializersModule
    }

suspend fun finalizeRestore(
    context: Context,
    unzippedDir: File
) = withContext(Dispatchers.IO) {
    val jsonFile = File(unzippedDir, BACKUP_JSON_FILE)
    if (!jsonFile.exists()) {
        throw IllegalStateException("Backup file is invalid or corrupted")
    }

    // The JSON is decoded before resetDatabase runs, so a malformed backup throws while the
    // current database is still untouched.
    val backupData = BufferedReader(FileReader(jsonFile)).use { reader ->
        jsonDeserializer.decodeFromString(BackupData.serializer(), reader.readText())
    }
    resetDatabase(context)
    // The container is built only after the old database files are closed and deleted.
    val container = AppDataContainer(context)

    // An account's photo is an asset uploaded by that account, so accounts go in without it and
    // get it back once the assets are in.
    (backupData.data[BackupTableName.ACCOUNTS] as? AccountsData)?.items?.forEach {
        container.accountsRepository.insertAccount(it.toEntity().copy(avatarAssetId = null))
    }

    (backupData.data[BackupTableName.CATEGORIES] as? CategoriesData)?.items?.forEach {
        container.categoriesRepository.insertCategory(it.toEntity())
    }

    (backupData.data[BackupTableName.ASSETS] as? AssetsData)?.items?.forEach {
        container.assetsRepository.insert(it.toEntity())
    }

    (backupData.data[BackupTableName.ACCOUNTS] as? AccountsData)?.items?.forEach {
        container.accountsRepository.updateAccount(it.toEntity())
    }

    (backupData.data[BackupTableName.CLIENTS] as? ClientsData)?.items?.forEach {
        container.clientRepository.insertClient(it.toEntity())
    }

    (backupData.data[BackupTableName.LOANS] as? LoansData)?.items?.forEach {
        container.loanRepository.insertLoan(it.toEntity())
    }

    (backupData.data[BackupTableName.PAYMENT_ACCOUNTS] as? PaymentAccountsData)?.items?.forEach {
        container.paymentsRepository.insertPaymentAccount(it.toEntity())
    }

    (backupData.data[BackupTableName.PAYMENT_METHODS] as? PaymentMethodsData)?.items?.forEach {
        container.paymentsRepository.insertPaymentMethod(it.toEntity())
    }

    (backupData.data[BackupTableName.PAYMENT_METHOD_ACCOUNT_CROSSREF] as? PaymentMethodAccountCrossRefsData)?.items?.forEach {
        container.paymentsRepository.attachMethodToAccount(it.methodId, it.accountId)
    }

    (backupData.data[BackupTableName.TRANSACTIONS] as? TransactionsData)?.items?.forEach {
        container.transactionsRepository.insertTransaction(it.toEntity())
    }

    (backupData.data[BackupTableName.TRANSACTION_ASSET_CROSSREF] as? TransactionAssetCrossRefsData)?.items?.forEach {
        container.transactionsRepository.insertAsset(it.transactionId, it.assetId)
    }

    val backupAssetsDir = File(unzippedDir, "assets")
    val imageDir = AssetManager.getImagesDir(context)
    val restoredImages = mutableListOf<File>()
    // Each top-level file in the archive's assets folder is copied by name into the image folder,
    // overwriting any file with the same name.
    if (backupAssetsDir.exists()) {
        backupAssetsDir.listFiles()?.forEach { backupAsset ->
            val destFile = File(imageDir, backupAsset.name)
            backupAsset.copyTo(destFile, overwrite = true)
            restoredImages.add(destFile)
        }
    }
    // Remove images that were not part of the restored backup
    imageDir.listFiles()?.forEach { existingImage ->
        if (!restoredImages.contains(existingImage)) {
            existingImage.deleteRecursively()
        }
    }
    // This also deletes unzippedDir, so finalizeRestore cannot run twice on the same folder.
    cleanupTempFiles(context)
}

/**
 * Used both to name a rollback folder and to find old ones for deletion.
 */
private const val DB_BACKUP_SUFFIX = "pre_restore"

/**
 * Moves the current database files into a rollback folder and deletes them. If any step fails,
 * files already deleted are put back before the exception is rethrown.
 */
private fun resetDatabase(context: Context) {
    val dbFile = context.getDatabasePath(DB_NAME)
    val shmFile = File(dbFile.parentFile, "$DB_NAME-shm")
    val walFile = File(dbFile.parentFile, "$DB_NAME-wal")

    val rollbackDir = File(context.filesDir, "db_backups")
    if (!rollbackDir.exists()) {
        rollbackDir.mkdirs()
    } else {
        // Earlier rollback folders are removed first, so at most one pre-restore copy is kept
        // after each reset.
        rollbackDir.listFiles()
            ?.filter { it.name.startsWith(DB_BACKUP_SUFFIX) }
            ?.forEach { it.deleteRecursively() }
    }

    val timestamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
    val archiveLocation = File(rollbackDir, "${DB_BACKUP_SUFFIX}_${timestamp}")
    archiveLocation.mkdirs()

    val backupDbFile = File(archiveLocation, DB_NAME)
    val backupShmFile = File(archiveLocation, "$DB_NAME-shm")
    val backupWalFile = File(archiveLocation, "$DB_NAME-wal")

    try {
        // The database is closed before its files are copied, so the copies are not taken while
        // the database is still open. The -shm and -wal companions are copied along with the main
        // file because SQLite's write-ahead mode keeps pages there.
        ExpenseTrackerDatabase.closeDatabase()

        if (dbFile.exists()) {
            dbFile.copyTo(backupDbFile, overwrite = true)
        }
        if (shmFile.exists()) {
            shmFile.copyTo(backupShmFile, overwrite = true)
        }
        if (walFile.exists()) {
            walFile.copyTo(backupWalFile, overwrite = true)
        }

        // All three files are removed, so no old database file is left in place.
        dbFile.delete()
        shmFile.delete()
        walFile.delete()
    } catch (error: Exception) {
        // Only files that are now missing are restored, so a failure during copying leaves the
        // originals untouched.
        if (backupDbFile.exists() && !dbFile.exists()) {
            backupDbFile.copyTo(dbFile, overwrite = true)
        }
        if (backupShmFile.exists() && !shmFile.exists()) {
            backupShmFile.copyTo(shmFile, overwrite = true)
        }
        if (backupWalFile.exists() && !walFile.exists()) {
            backupWalFile.copyTo(walFile, overwrite = true)
        }
        throw IllegalStateException("Backup Failed", error)
    }
}

fun prepareBackupContents(
    context: Context,
    backupUri: Uri,
    secretKey: SecretKey?
): File {
    // Old unpacked contents and the old temp zip are removed first, so files from a previous
    // preview cannot mix with this backup.
    val previewDir = File(context.cacheDir, RESTORE_PREVIEW_DIR).apply { mkdirs() }
    val unzippedDir = File(previewDir, UNZIPPED_CONTENTS_DIR)

    if (unzippedDir.exists()) {
        unzippedDir.deleteRecursively()
    }
    unzippedDir.mkdirs()

    val tempZipFile = File(previewDir, "temp_backup.zip")
    if (tempZipFile.exists()) {
        tempZipFile.delete()
    }

    context.contentResolver.openInputStream(backupUri)?.use { inputStream ->
        if (secretKey != null) {
            decryptStreamToFile(inputStream, tempZipFile, secretKey)
        } else {
            FileOutputStream(tempZipFile).use { output ->
                inputStream.copyTo(output)
            }
        }
    }
    unzipFile(tempZipFile, unzippedDir)

    return unzippedDir
}

fun decryptStreamToFile(
    encryptedStream: InputStream,
    destinationFile: File,
    secretKey: SecretKey
) {
    // The stream is laid out as a 12-byte IV followed by the ciphertext. GCM is initialised with a
    // 128-bit tag length. A stream shorter than 12 bytes is rejected.
    FileOutputStream(destinationFile).use { outputStream ->
        val iv = ByteArray(12)
        if (encryptedStream.read(iv) != iv.size) {
            throw IllegalArgumentException("Invalid IV in file")
        }

        val cipher = Cipher.getInstance("AES/GCM/NoPadding")
        cipher.init(Cipher.DECRYPT_MODE, secretKey, GCMParameterSpec(128, iv))

        CipherInputStream(encryptedStream, cipher).use { decryptedStream ->
            decryptedStream.copyTo(outputStream)
        }
    }
}

fun unzipFile(zipFile: File, targetDir: File) {
    // Each entry's canonical path must start with the canonical target. For example, "../x"
    // resolves to the parent folder, so it is not written.
    val canonicalTarget = targetDir.canonicalFile.toPath()
    ZipInputStream(FileInputStream(zipFile)).use { zipInputStream ->
        var entry: ZipEntry? = zipInputStream.nextEntry
        while (entry != null) {
            val destinationFile = File(targetDir, entry.name)
            // Entries resolving outside the target directory are skipped
            val insideTarget = destinationFile.canonicalFile.toPath().startsWith(canonicalTarget)
            if (!insideTarget) {
                // skip
            } else if (entry.isDirectory) {
                destinationFile.mkdirs()
            } else {
                destinationFile.parentFile?.mkdirs()
                FileOutputStream(destinationFile).use { fileOutputStream ->
                    zipInputStream.copyTo(fileOutputStream)
                }
            }
            // Skipped entries are still closed, so the stream advances past their data to the next
            // entry.
            zipInputStream.closeEntry()
            entry = zipInputStream.nextEntry
        }
    }
}

/**
 * Only reads the unpacked JSON and never touches the database. Tables absent from the backup count
 * as 0.
 */
suspend fun loadPreviewData(
    context: Context,
    unzippedDir: File
): BackupSummary = withContext(Dispatchers.IO) {
    val jsonFile = File(unzippedDir, BACKUP_JSON_FILE)
    if (!jsonFile.exists()) {
        throw IllegalStateException("Backup file is invalid or corrupted")
    }

    val data = BufferedReader(FileReader(jsonFile)).use { reader ->
        jsonDeserializer.decodeFromString(BackupData.serializer(), reader.readText())
    }

    val accounts = data.data[BackupTableName.ACCOUNTS] as? AccountsData
    val transactions = data.data[BackupTableName.TRANSACTIONS] as? TransactionsData
    val assets = data.data[BackupTableName.ASSETS] as? AssetsData

    BackupSummary(
        userCount = accounts?.items?.size ?: 0,
        transactionsCount = transactions?.items?.size ?: 0,
        assetsCount = assets?.items?.size ?: 0,
        backupVersion = data.v
    )
}

private const val RESTORE_PREVIEW_DIR = "restore_preview"
private const val UNZIPPED_CONTENTS_DIR = "unzipped_contents"
/**
 * Names a folder under filesDir that is deleted only in cleanupTempFiles.
 */
private const val TEMP_DIR = "temp"

/**
 * Removes the whole preview folder, including the temp zip and unpacked contents, along with the
 * temp folder in filesDir.
 */
fun cleanupTempFiles(context: Context) {
    val previewDir = File(context.cacheDir, RESTORE_PREVIEW_DIR)
    if (previewDir.exists()) {
        previewDir.deleteRecursively()
    }

    val decryptDir = File(context.filesDir, TEMP_DIR)
    if (decryptDir.exists()) {
        decryptDir.deleteRecursively()
    }
}
