/*
 * A Room row for a payment account, keyed by a random UUID unless one is given, with an optional
 * owner and an optional icon name.
 */
package com.nortatro.expensetracker.data.payment

import android.content.Context

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.nortatro.expensetracker.util.IconCache

import java.util.UUID

@Entity(tableName = "payment_accounts")
data class PaymentAccountEntity(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    val name: String,
    val iconRes: String? = null,
    val userId: UUID? = null
) {
    /**
     * Returns null when iconRes is null or when the IconCache lookup throws.
     */
    fun getIconResource(context: Context): Int? = iconRes?.let {
        try { IconCache.getIconResource(it, context) }
        catch (_: Exception) { null }
    }
}
