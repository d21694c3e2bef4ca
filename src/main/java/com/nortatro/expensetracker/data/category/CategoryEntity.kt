/*
 * Holds one row of the Room table category, keyed by a UUID made at construction and stamped with
 * its creation time; isIn true marks income, false marks expense.
 */
package com.nortatro.expensetracker.data.category

import android.content.Context
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.nortatro.expensetracker.util.IconCache
import java.time.Instant
import java.util.UUID

@Entity(tableName = "category")
data class CategoryEntity(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    val name: String,
    val color: Long,
    @ColumnInfo(name = "userId")
    val userId: UUID,
    @ColumnInfo(name = "isIn")
    val isIn: Boolean,
    val icon: String? = null,
    val createdAt: Instant = Instant.now()
) {
    fun getIconResource(context: Context): Int? {
        return try {
            icon?.let { IconCache.getIconResource(it, context) }
        } catch (_: Exception) {
            // Any exception from the icon lookup yields null, the same result as a null icon.
            null
        }
    }
}
