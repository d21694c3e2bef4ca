/*
 * Holds category data in a form kotlinx.serialization can encode, and copies every field to and
 * from CategoryEntity.
 */
package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.data.category.CategoryEntity
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * The UUID and Instant fields are encoded through UUIDSerializer and InstantSerializer.
 */
@Serializable
data class SerializableCategory(
    @Serializable(with = UUIDSerializer::class) val id: UUID,
    val name: String,
    val color: Long,
    @Serializable(with = UUIDSerializer::class) val userId: UUID,
    val isIn: Boolean,
    val icon: String?,
    @Serializable(with = InstantSerializer::class) val createdAt: Instant
) {
    /**
     * Arguments are passed by position, so they must follow CategoryEntity's constructor order, or
     * the two UUIDs could silently swap.
     */
    fun toEntity() = CategoryEntity(id, name, color, userId, isIn, icon, createdAt)

    companion object {
        // Inverse of toEntity, so a round trip keeps all seven values.
        fun fromEntity(entity: CategoryEntity) = SerializableCategory(
            entity.id,
            entity.name,
            entity.color,
            entity.userId,
            entity.isIn,
            entity.icon,
            entity.createdAt
        )
    }
}
