/*
 * A link table for the many-to-many relation between payment methods and payment accounts. The
 * composite primary key allows at most one row per pair. Deleting a method or an account cascades
 * to its links, and both columns are indexed, so lookups from either side are served.
 */
package com.nortatro.expensetracker.data.payment

import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index

import java.util.UUID

@Entity(
    tableName = "payment_method_account_cross_ref",
    primaryKeys = ["methodId", "accountId"],
    foreignKeys = [
        ForeignKey(
            entity = PaymentMethodEntity::class,
            parentColumns = ["id"],
            childColumns = ["methodId"],
            onDelete = ForeignKey.CASCADE
        ),
        ForeignKey(
            entity = PaymentAccountEntity::class,
            parentColumns = ["id"],
            childColumns = ["accountId"],
            onDelete = ForeignKey.CASCADE
        )
    ],
    indices = [Index("methodId"), Index("accountId")]
)
data class PaymentMethodAccountCrossRef(
    val methodId: UUID,
    val accountId: UUID
)
