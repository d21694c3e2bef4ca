/*
 * Holds client data in a form kotlinx.serialization can encode, and copies every field to and from
 * ClientEntity.
 */
package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.data.client.ClientEntity
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class SerializableClient(
    @Serializable(with = UUIDSerializer::class) val id: UUID,
    val name: String,
    @Serializable(with = UUIDSerializer::class) val userId: UUID,
    @Serializable(with = UUIDSerializer::class) val avatarAssetId: UUID?,
    val info: String?
) {
    /**
     * Arguments are positional, so they must follow ClientEntity's constructor order, or the
     * same-typed UUID fields could silently swap.
     */
    fun toEntity() = ClientEntity(id, name, userId, avatarAssetId, info)
    companion object {
        // Reads the same five properties that toEntity writes, so a round trip keeps them.
        fun fromEntity(entity: ClientEntity) = SerializableClient(entity.id, entity.name, entity.userId, entity.avatarAssetId, entity.info)
    }
}
