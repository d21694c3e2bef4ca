/*
 * Room result type that pairs one payment method row with each account linked to it through
 * PaymentMethodAccountCrossRef, matching the method id to methodId and accountId to the account
 * id.
 */
package com.nortatro.expensetracker.data.payment

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

data class PaymentMethodWithAccounts(
    @Embedded val method: PaymentMethodEntity,

    @Relation(
        parentColumn = "id",
        entityColumn = "id",
        associateBy = Junction(
            value = PaymentMethodAccountCrossRef::class,
            parentColumn = "methodId",
            entityColumn = "accountId"
        )
    )
    val accounts: List<PaymentAccountEntity>
)
