package com.nortatro.expensetracker.data.asset

import kotlinx.coroutines.flow.Flow
import java.util.UUID

/**
 * Lists the asset operations offered to callers: Flow reads of all assets, by owner, by id or by
 * id list, a per-owner count, and suspend deletes, insert and update. The DAO's countAll is not
 * offered.
 */
interface AssetRepository {
    fun getAllAssets(): Flow<List<Asset>>

    fun getAssetsOfUser(userId: UUID): Flow<List<Asset>>

    fun getAssetById(id: UUID): Flow<Asset?>

    fun getAssetsByIds(ids: List<UUID>): Flow<List<Asset>>

    fun count(userId: UUID): Flow<Int>

    suspend fun deleteById(id: UUID)

    suspend fun deleteByIds(ids: List<UUID>)

    suspend fun insert(asset: Asset): Long

    suspend fun update(asset: Asset)
}
