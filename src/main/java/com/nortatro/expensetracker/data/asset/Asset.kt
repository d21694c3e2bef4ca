/*
 * Defines the Room entity for the assets table: the details of one stored file, keyed by a random
 * UUID. Its creation and update times default to when the object is built.
 */
package com.nortatro.expensetracker.data.asset

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.time.Instant
import java.util.UUID

@Entity(tableName = "assets")
data class Asset(
    @PrimaryKey
    val id: UUID = UUID.randomUUID(),
    val fileName: String,
    val filePath: String,
    val fileExtension: String,
    val mimeType: String,
    val fileSize: Long,
    val uploadedBy: UUID? = null, // account id
    val metadata: String? = null,
    val createdAt: Instant = Instant.now(),
    val updatedAt: Instant = Instant.now(),
)
