/*
 * Implements ClientRepository by passing each call straight to the injected ClientDao, with no
 * caching, checks or thread switching of its own. All query, ordering and conflict behaviour
 * therefore comes from the DAO.
 */
package com.nortatro.expensetracker.data.client

import com.nortatro.expensetracker.data.asset.Asset
import java.util.UUID
import kotlinx.coroutines.flow.Flow

/**
 * Repository that provides insert, update, delete, and retrieve of [ClientEntity] from a given data source
 */
class OfflineClientRepository(private val clientDao: ClientDao): ClientRepository {

    override fun getAllClients(userId: UUID) : Flow<List<ClientEntity>> = clientDao.getAllClients(userId)

    override fun getClientById(clientId: UUID) : Flow<ClientEntity?> = clientDao.getClientById(clientId)

    /**
     * The count method is a suspend call that still returns a Flow, so a caller needs a coroutine
     * just to get the stream.
     */
    override suspend fun count(userId: UUID): Flow<Int> = clientDao.count(userId)

    override fun getAllAssets(clientId: UUID): Flow<List<Asset>> = clientDao.getAllAssets(clientId)

    override suspend fun insertClient(clientEntity: ClientEntity) = clientDao.insertClient(clientEntity)

    override suspend fun updateClient(clientEntity: ClientEntity) = clientDao.updateClient(clientEntity)

    override suspend fun deleteClient(clientEntity: ClientEntity) = clientDao.deleteClient(clientEntity)

    override suspend fun deleteAllClients(userId: UUID) = clientDao.deleteAll(userId)

    /**
     * Unlike getAllClients, this takes no user id, so the result is not narrowed by user here.
     */
    override fun getAllClientsList(): Flow<List<ClientEntity>> = clientDao.getAllClientsList()
}
