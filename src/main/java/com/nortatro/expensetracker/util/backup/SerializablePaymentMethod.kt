/*
 * A serializable mirror of PaymentMethodEntity with the same shape as the payment-account record,
 * except that the optional text is description rather than iconRes. UUID fields go through
 * UUIDSerializer, and the two conversion methods copy fields one-to-one in each direction.
 */
package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class SerializablePaymentMethod(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
    val name: String,
    val description: String?,
    @Serializable(with = UUIDSerializer::class)
    val userId: UUID?
) {
    fun toEntity(): PaymentMethodEntity {
        return PaymentMethodEntity(
            id = id,
            name = name,
            description = description,
            userId = userId
        )
    }

    companion object {
        /**
         * It reads only id, name, description and userId from the entity, and toEntity passes
         * exactly these back, so a round trip yields an equal set of values.
         */
        fun fromEntity(entity: PaymentMethodEntity): SerializablePaymentMethod {
            return SerializablePaymentMethod(
                id = entity.id,
                name = entity.name,
                description = entity.description,
                userId = entity.userId
            )
        }
    }
}
