/*
 * Holds transaction records in a form kotlinx.serialization can encode, turning UUID, BigDecimal
 * and Instant fields into encodable values through the custom serializers named on each field.
 * fromEntity copies a TransactionEntity into this mirror for encoding, and toEntity rebuilds the
 * entity after decoding, field for field, with nullable ids and texts kept as null.
 */
package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.data.transaction.TransactionEntity
import kotlinx.serialization.Serializable
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID

// Serializable mirror of the Transaction entity
@Serializable
data class SerializableTransaction(
    @Serializable(with = UUIDSerializer::class)
    val id: UUID,
    @Serializable(with = BigDecimalSerializer::class)
    val amount: BigDecimal,
    val isIn: Boolean,
    @Serializable(with = UUIDSerializer::class)
    val userId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val categoryId: UUID?,
    val label: String?,
    val description: String?,
    @Serializable(with = UUIDSerializer::class)
    val loanId: UUID?,
    @Serializable(with = UUIDSerializer::class)
    val paymentMethodId: UUID?,
    @Serializable(with = UUIDSerializer::class)
    val paymentAccountId: UUID?,
    @Serializable(with = InstantSerializer::class)
    val createdAt: Instant
) {
    /**
     * Passes all eleven fields by name, so a field added to TransactionEntity without a default
     * value stops this call from compiling until it is mirrored here too.
     */
    fun toEntity() = TransactionEntity(
        id = id, amount = amount, isIn = isIn, userId = userId,
        categoryId = categoryId, label = label, description = description,
        loanId = loanId, paymentMethodId = paymentMethodId,
        paymentAccountId = paymentAccountId, createdAt = createdAt
    )

    companion object {
        // Inverse of toEntity: an entity that goes through fromEntity and then toEntity comes back
        // with the same field values, because each field is passed through unchanged.
        fun fromEntity(entity: TransactionEntity) = SerializableTransaction(
            id = entity.id, amount = entity.amount, isIn = entity.isIn, userId = entity.userId,
            categoryId = entity.categoryId, label = entity.label, description = entity.description,
            loanId = entity.loanId, paymentMethodId = entity.paymentMethodId,
            paymentAccountId = entity.paymentAccountId, createdAt = entity.createdAt
        )
    }
}
