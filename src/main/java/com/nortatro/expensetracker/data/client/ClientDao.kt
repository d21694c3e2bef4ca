/*
 * Declares the Room queries for the client table. Single-entity insert, delete and update are
 * suspend calls, and so is the bulk delete by owning user. The reads are Flows that emit again
 * when a table they read changes; one of them reaches assets through a client's loans and
 * transactions.
 */
package com.nortatro.expensetracker.data.client

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import com.nortatro.expensetracker.data.asset.Asset
import kotlinx.coroutines.flow.Flow
import java.util.UUID

@Dao
interface ClientDao {

    @Insert
    suspend fun insertClient(clientEntity: ClientEntity)

    @Delete
    suspend fun deleteClient(clientEntity: ClientEntity)

    @Update
    suspend fun updateClient(clientEntity: ClientEntity)

    @Query("SELECT * FROM client where userId = :userId")
    fun getAllClients(userId: UUID): Flow<List<ClientEntity>>

    @Query("SELECT * FROM client")
    fun getAllClientsList(): Flow<List<ClientEntity>>

    @Query("SELECT * FROM client WHERE id = :clientId")
    fun getClientById(clientId: UUID): Flow<ClientEntity?>

    @Query("SELECT COUNT(*) FROM client WHERE userId = :userId")
    fun count(userId: UUID): Flow<Int>

    @Query("DELETE FROM client where userId = :userId")
    suspend fun deleteAll(userId: UUID)

    /**
     * Follows client to loan to transactions to transactionassetcrossref to assets. Because the
     * outer filter is IN, an asset linked to several matching transactions is still returned once.
     */
    @Query("""
        SELECT * from assets where id in (
            select assetId from transactionassetcrossref where transactionId in (
                select id from transactions where loanId in (
                    select id from loan where clientId = :clientId
                )
            )
        )
    """)
    fun getAllAssets(clientId: UUID): Flow<List<Asset>>

}
