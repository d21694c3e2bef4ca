/*
 * Declares the client data operations: suspend calls that write clients, plus Flow-returning reads
 * of clients, their count and their assets, most of them scoped by a user id.
 */
package com.nortatro.expensetracker.data.client

import com.nortatro.expensetracker.data.asset.Asset
import java.util.UUID
import kotlinx.coroutines.flow.Flow

interface ClientRepository {

    suspend fun insertClient(clientEntity: ClientEntity)

    suspend fun updateClient(clientEntity: ClientEntity)

    suspend fun deleteClient(clientEntity: ClientEntity)

    suspend fun deleteAllClients(userId: UUID)

    suspend fun count(userId: UUID): Flow<Int>

    fun getAllClients(userId: UUID): Flow<List<ClientEntity>>

    fun getAllClientsList(): Flow<List<ClientEntity>>

    fun getClientById(clientId: UUID): Flow<ClientEntity?>

    fun getAllAssets(clientId: UUID): Flow<List<Asset>>
}
