/*
 * Holds one Asset record in a form kotlinx.serialization can write to and read from a backup.
 * fromEntity builds it from a stored entity, and toEntity rebuilds the entity on restore. Both
 * copy the same ten fields by name, so a field added here must be added in both methods.
 */
package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.data.asset.Asset
import java.time.Instant
import java.util.UUID
import kotlinx.serialization.Serializable

/**
 * id and uploadedBy use UUIDSerializer, and the two timestamps use InstantSerializer. A null
 * uploadedBy or metadata stays null.
 */
@Serializable
data class SerializableAsset(
    @Serializable(with = UUIDSerializer::class) val id: UUID,
    val fileName: String,
    val filePath: String,
    val fileExtension: String,
    val mimeType: String,
    val fileSize: Long,
    @Serializable(with = UUIDSerializer::class) val uploadedBy: UUID?,
    val metadata: String?,
    @Serializable(with = InstantSerializer::class) val createdAt: Instant,
    @Serializable(with = InstantSerializer::class) val updatedAt: Instant
) {
    /**
     * Passes values through unchanged, so fileSize and filePath reach the entity exactly as they
     * were read.
     */
    fun toEntity(): Asset {
        return Asset(
            id = id,
            fileName = fileName,
            filePath = filePath,
            fileExtension = fileExtension,
            mimeType = mimeType,
            fileSize = fileSize,
            uploadedBy = uploadedBy,
            metadata = metadata,
            createdAt = createdAt,
            updatedAt = updatedAt
        )
    }

    companion object {
        /**
         * Reads only these ten fields from the entity.
         */
        fun fromEntity(entity: Asset): SerializableAsset {
            return SerializableAsset(
                id = entity.id,
                fileName = entity.fileName,
                filePath = entity.filePath,
                fileExtension = entity.fileExtension,
                mimeType = entity.mimeType,
                fileSize = entity.fileSize,
                uploadedBy = entity.uploadedBy,
                metadata = entity.metadata,
                createdAt = entity.createdAt,
                updatedAt = entity.updatedAt
            )
        }
    }
}
