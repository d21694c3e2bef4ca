/*
 * Looks up drawable resource ids by name through Resources.getIdentifier and keeps each result in
 * a process-wide map, including 0 for names that do not resolve.
 */
package com.nortatro.expensetracker.util

import android.content.Context

class IconCache {
    companion object {
        private val cacheMap = mutableMapOf<String, Int>()

        fun getIconResource(name: String, context: Context): Int? = cacheMap[name]
            ?: try {
                context.resources.getIdentifier(name, "drawable", context.packageName)
                    .also { cacheMap[name] = it }
            } catch (_: Exception) {
                null
            }
    }
}
