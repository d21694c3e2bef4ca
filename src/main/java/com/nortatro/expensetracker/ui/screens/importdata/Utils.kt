/*
 * Reads the display name of the file behind a content URI from the first row of a resolver query.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns

fun fileNameFromUri(ctx: Context, uri: Uri?): String? {
    if (uri == null) return null
    var res: String? = null
    // A null cursor from the resolver leaves the result null.
    val cursor = ctx.contentResolver.query(uri, null, null, null, null)
    cursor?.use {
        val nameIndex = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
        it.moveToFirst()
        res = it.getString(nameIndex)
    }
    return res
}
