/*
 * A serializable mirror of PaymentAccountEntity: fromEntity copies an entity's four fields into
 * this record, and toEntity builds an entity back from it. The id and userId values are encoded
 * through UUIDSerializer.
 */
package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class SerializablePaymentAccount(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
    val name: String,
    val iconRes: String?,
    @Serializable(with = UUIDSerializer::class)
    val userId: UUID?
) {
    /**
     * This is the field-for-field inverse of fromEntity, so a round trip keeps id, name, iconRes
     * and userId unchanged, including nulls.
     */
    fun toEntity(): PaymentAccountEntity {
        return PaymentAccountEntity(
            id = id,
            name = name,
            iconRes = iconRes,
            userId = userId
        )
    }

    companion object {
        fun fromEntity(entity: PaymentAccountEntity): SerializablePaymentAccount {
            return SerializablePaymentAccount(
                id = entity.id,
                name = entity.name,
                iconRes = entity.iconRes,
                userId = entity.userId
            )
        }
    }
}
