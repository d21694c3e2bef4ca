/*
 * Writes rows as CSV into a document created in a user-chosen tree folder, staging them in a cache
 * file first, and reads a CSV document back into rows of strings. Both functions suspend and run
 * their file work on the IO dispatcher, so they must be called from a coroutine.
 */
package com.nortatro.expensetracker.util.export

import android.content.Context
import android.net.Uri
import androidx.documentfile.provider.DocumentFile
import com.github.doyaaaaaken.kotlincsv.dsl.csvReader
import com.github.doyaaaaaken.kotlincsv.dsl.csvWriter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun writeCSV(
    ctx: Context,
    folder: Uri,
    rowData: List<List<String>>,
    header: List<String>? = null,
    onRowWritten:(Int)->Unit = {}
) {
    withContext(Dispatchers.IO) {
        // This is null when the tree Uri gives no folder or the document cannot be created; rows
        // are still written to the cache file, but nothing is copied out.
        val file = DocumentFile.fromTreeUri(ctx, folder)
            ?.createFile("text/csv","finalysis_export.csv")

        // Rows are written to a cache file first, then copied into the chosen document.
        val cacheFile = File(ctx.cacheDir, "temp_export.csv")
        val writer = csvWriter()
        writer.openAsync(cacheFile,false){
            header?.let {
                this.writeRow(it);

            }
            rowData.forEachIndexed { idx, it ->
                this.writeRow(it)
                // Reports how many rows of rowData are written so far; the header row is not counted.
                onRowWritten(idx + 1)
            }
        }
        val targetUri = file?.uri
        if (targetUri != null) {
            ctx.contentResolver.openOutputStream(targetUri)?.use { out ->
                cacheFile.inputStream().use { it.copyTo(out) }
            }
        }
        // Runs whether or not a target existed, but is skipped if the write or copy throws.
        cacheFile.delete()
    }
}

suspend fun readCSV(ctx: Context, file: Uri): List<List<String>> {
    val contentResolver = ctx.contentResolver
    return withContext(Dispatchers.IO) {
        // The !! throws if the resolver returns no stream; readAll returns every row, a header row
        // included, as lists of strings.
        contentResolver.openInputStream(file)!!.use { stream ->
            csvReader().readAll(stream)
        }
    }

}
