/*
 * Converts between the stored account entity and a kotlinx.serialization data class used for
 * backups. The two conversions copy every field one-to-one, so a backup restores exactly what was
 * exported.
 */
package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.util.Currency
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.Serializable

@Serializable
data class SerializableAccount(
    @Serializable(with = UUIDSerializer::class) val id: UUID,
    val name: String,
    val avatarId: Int,
    @Serializable(with = UUIDSerializer::class) val avatarAssetId: UUID?,
    @Serializable(with = CurrencySerializer::class) val currency: Currency?,
    @Serializable(with = InstantSerializer::class) val createdAt: Instant
) {
    /**
     * A field added to AccountEntity must also be added here and in fromEntity, or backups
     * silently drop it.
     */
    fun toEntity() = AccountEntity(
        id = id,
        name = name,
        avatarId = avatarId,
        avatarAssetId = avatarAssetId,
        currency = currency,
        createdAt = createdAt
    )

    companion object {
        fun fromEntity(entity: AccountEntity) = SerializableAccount(
            id = entity.id,
            name = entity.name,
            avatarId = entity.avatarId,
            avatarAssetId = entity.avatarAssetId,
            currency = entity.currency,
            createdAt = entity.createdAt
        )
    }
}
