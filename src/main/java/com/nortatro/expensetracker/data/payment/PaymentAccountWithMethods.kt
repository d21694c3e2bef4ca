/*
 * Room loads an account with its methods through the cross-ref table, matching accountId to the
 * account's id and each methodId to a method's id.
 */
package com.nortatro.expensetracker.data.payment

import androidx.room.Embedded
import androidx.room.Junction
import androidx.room.Relation

data class PaymentAccountWithMethods(
    @Embedded val account: PaymentAccountEntity,
    @Relation(
        parentColumn = "id",
        entityColumn = "id",
        associateBy = Junction(
            value = PaymentMethodAccountCrossRef::class,
            parentColumn = "accountId",
            entityColumn = "methodId"
        )
    )
    val methods: List<PaymentMethodEntity>
)
