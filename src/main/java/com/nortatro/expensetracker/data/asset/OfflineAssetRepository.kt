/*
 * Implements AssetRepository by passing each call straight to AssetDao, so ordering, filtering and
 * conflict handling are exactly those of the DAO queries.
 */
package com.nortatro.expensetracker.data.asset

import kotlinx.coroutines.flow.Flow
import java.util.UUID

class OfflineAssetRepository(
    private val assetDao: AssetDao
): AssetRepository {
    override fun getAllAssets(): Flow<List<Asset>> {
        return assetDao.getAllAssets()
    }

    /**
     * Emits this user's assets newest first, because the query sorts by createdAt descending.
     */
    override fun getAssetsOfUser(userId: UUID): Flow<List<Asset>> {
        return assetDao.getAssetsOfUser(userId)
    }

    override fun getAssetById(id: UUID): Flow<Asset?> {
        return assetDao.getAssetById(id)
    }

    override fun getAssetsByIds(ids: List<UUID>): Flow<List<Asset>> {
        return assetDao.getAssetsByIds(ids)
    }

    override fun count(userId: UUID): Flow<Int> {
        return assetDao.count(userId)
    }

    override suspend fun deleteById(id: UUID) {
        return assetDao.deleteById(id)
    }

    override suspend fun deleteByIds(ids: List<UUID>) {
        return assetDao.deleteByIds(ids)
    }

    /**
     * Passes back the DAO's rowid, which is -1 when IGNORE skipped an asset whose id already
     * exists.
     */
    override suspend fun insert(asset: Asset): Long {
        return assetDao.insert(asset)
    }

    override suspend fun update(asset: Asset) {
        assetDao.update(asset)
    }

}
