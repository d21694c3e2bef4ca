/*
 * Turns a payment-method-to-account link into a kotlinx-serializable backup record and back,
 * copying the two UUIDs between this class and PaymentMethodAccountCrossRef.
 */
package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.data.payment.PaymentMethodAccountCrossRef
import kotlinx.serialization.Serializable
import java.util.UUID

/**
 * Each id goes through UUIDSerializer, since kotlinx.serialization has no built-in encoding for
 * java.util.UUID.
 */
@Serializable
data class SerializablePaymentMethodAccountCrossRef(
    @Serializable(with = UUIDSerializer::class)
    val methodId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val accountId: UUID
) {
    companion object {
        fun fromEntity(entity: PaymentMethodAccountCrossRef): SerializablePaymentMethodAccountCrossRef {
            return SerializablePaymentMethodAccountCrossRef(
                methodId = entity.methodId,
                accountId = entity.accountId
            )
        }
    }

    /**
     * Rebuilds the entity from the same two ids, so fromEntity followed by toEntity keeps methodId
     * and accountId unchanged.
     */
    fun toEntity(): PaymentMethodAccountCrossRef {
        return PaymentMethodAccountCrossRef(
            methodId = methodId,
            accountId = accountId
        )
    }
}
