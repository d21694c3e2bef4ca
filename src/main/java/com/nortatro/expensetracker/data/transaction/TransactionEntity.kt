/*
 * Room row for one money movement of a user, where isIn set to true marks income and false marks
 * an expense, as TransactionDao's queries read it. Category, loan, payment method and account
 * links are nullable. The id defaults to a random UUID and createdAt to the moment of
 * construction, stored as created_at, which the DAO sorts by.
 */
package com.nortatro.expensetracker.data.transaction

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

@Entity(tableName = "transactions")
data class TransactionEntity(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    @ColumnInfo(name = "amount")
    val amount: BigDecimal,
    @ColumnInfo(name = "isIn")
    val isIn: Boolean,
    @ColumnInfo(name = "userId", index = true)
    val userId: UUID,
    @ColumnInfo(name = "categoryId")
    val categoryId: UUID?,
    @ColumnInfo(name = "label")
    val label: String?,
    @ColumnInfo(name = "description")
    val description: String?,
    @ColumnInfo(name = "loanId")
    val loanId: UUID? = null,
    @ColumnInfo(name = "paymentMethodId")
    val paymentMethodId: UUID? = null,
    @ColumnInfo(name = "paymentAccountId")
    val paymentAccountId: UUID? = null,
    @ColumnInfo(name = "created_at")
    val createdAt: Instant = Instant.now()
)
