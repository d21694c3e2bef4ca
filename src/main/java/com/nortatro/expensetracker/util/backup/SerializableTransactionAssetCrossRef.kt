/*
 * Holds a transaction-to-asset link as a serializable backup record, with both UUID fields encoded
 * through UUIDSerializer, and converts to and from the stored entity.
 */
package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.data.TransactionAssetCrossRef
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class SerializableTransactionAssetCrossRef(
    @Serializable(with = UUIDSerializer::class)
    val transactionId: UUID,
    @Serializable(with = UUIDSerializer::class)
    val assetId: UUID
) {
    /**
     * Passes transactionId then assetId positionally, matching the entity's constructor order.
     */
    fun toEntity(): TransactionAssetCrossRef {
        return TransactionAssetCrossRef(transactionId, assetId)
    }

    companion object {
        fun fromEntity(entity: TransactionAssetCrossRef): SerializableTransactionAssetCrossRef {
            return SerializableTransactionAssetCrossRef(entity.transactionId, entity.assetId)
        }
    }
}
