/*
 * A Room row for a payment method, keyed by a random UUID unless one is given; a null userId lists
 * it for every user.
 */
package com.nortatro.expensetracker.data.payment

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.UUID

@Entity(tableName = "payment_methods")
data class PaymentMethodEntity(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    val name: String,
    val description: String? = null,
    val userId: UUID? = null
)
