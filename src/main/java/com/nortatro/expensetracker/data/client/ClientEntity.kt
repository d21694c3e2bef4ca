package com.nortatro.expensetracker.data.client

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

@Entity(tableName = "client")
data class ClientEntity(
    @PrimaryKey val id: UUID = UUID.randomUUID(),
    val name: String,
    val userId: UUID,
    val avatarAssetId: UUID? = null, // optional profile image asset
    val info: String? = null // Additional information about the client
) {
    companion object {
        // Fixed all-zero id shared by every unassigned client
        val unassignedClientId: UUID = UUID(0L, 0L)

        /**
         * Every call reuses the same id whatever userId is passed. Because id is the primary key,
         * only one such row can be stored, and a second insert aborts.
         */
        fun getUnassignedClient(userId: UUID): ClientEntity {
            // Return a client with the static unassigned ID
            return ClientEntity(
                id = unassignedClientId,
                name = "Unassigned",
                userId = userId
            )
        }
    }
}
