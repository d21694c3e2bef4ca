/*
 * Defines one account row; building it without an id or createdAt draws a random UUID and the
 * current instant, so each new object gets its own fresh key.
 */
package com.nortatro.expensetracker.data.account

import androidx.room.Entity
import androidx.room.PrimaryKey

import com.nortatro.expensetracker.util.Currency

import java.time.Instant
import java.util.UUID

@Entity(tableName = "account")
data class AccountEntity(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    val name: String,
    val avatarId: Int = 0,
    val avatarAssetId: UUID? = null,
    val currency: Currency? = null,
    var createdAt: Instant = Instant.now()
)
