/*
 * Stores a backup password in encrypted shared preferences, copies a SQLite database with its -shm
 * and -wal side files between directories, and derives a 256-bit AES key from a password with
 * PBKDF2-HMAC-SHA256. The three password functions share one preferences file and the key
 * backup_password, so retrieveBackupPassword returns what storeBackupPassword last wrote until
 * clearBackupPassword removes it.
 */
package com.nortatro.expensetracker.util.backup

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import java.io.File
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

private fun getEncryptedPrefs(context: Context): SharedPreferences = EncryptedSharedPreferences.create(
    context,
    "secure_backup_prefs",
    MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
)

fun storeBackupPassword(context: Context, password: String) {
    getEncryptedPrefs(context).edit {
        putString("backup_password", password)
    }
}

/**
 * Gives null when nothing was stored or after the password was cleared.
 */
fun retrieveBackupPassword(context: Context): String? {
    return getEncryptedPrefs(context).getString("backup_password", null)
}

fun clearBackupPassword(context: Context) {
    getEncryptedPrefs(context).edit { remove("backup_password") }
}

fun copyDbFiles(dbName: String, srcDir: File, destDir: File, forceDelete: Boolean = false) {
    listOf(
        File(srcDir, dbName),
        File(srcDir, "${dbName}-shm"),
        File(srcDir, "${dbName}-wal")
    ).forEach { srcFile ->
        val targetFile = File(destDir, srcFile.name)
        // Absent side files are skipped, so a database with no write-ahead log copies only its
        // main file.
        if (srcFile.exists()) {
            srcFile.copyTo(targetFile, overwrite = true)
        }
    }
}


fun deriveKeyFromPassword(password: CharArray): SecretKey {
    val salt = "ExpenseTrackerSalt123".toByteArray()
    // Asks for 256 bits, so the factory yields 32 key bytes that are wrapped as an AES key below.
    val spec = PBEKeySpec(password, salt, 100_000, 256) // 100k iterations
    val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
    val key = factory.generateSecret(spec).encoded
    return SecretKeySpec(key, "AES")
}
