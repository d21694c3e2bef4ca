/*
 * Declares the Room queries on the asset table, taking table and column names from
 * DatabaseEntities. The read queries return Flows that Room emits again when the table changes,
 * and the deletes, insert and update are suspend calls.
 */
package com.nortatro.expensetracker.data.asset

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.nortatro.expensetracker.data.DatabaseEntities
import kotlinx.coroutines.flow.Flow
import java.util.UUID

@Dao
interface AssetDao {
    @Query("SELECT * FROM ${DatabaseEntities.Asset} ORDER BY ${DatabaseEntities.Asset_.createdAt} DESC")
    fun getAllAssets(): Flow<List<Asset>>

    @Query("SELECT * FROM ${DatabaseEntities.Asset} WHERE ${DatabaseEntities.Asset_.uploadedBy} = :userId ORDER BY ${DatabaseEntities.Asset_.createdAt} DESC")
    fun getAssetsOfUser(userId: UUID): Flow<List<Asset>>

    @Query("SELECT * FROM ${DatabaseEntities.Asset} WHERE ${DatabaseEntities.Asset_.id} = :id")
    fun getAssetById(id: UUID): Flow<Asset?>

    /**
     * An empty ids list gives an IN clause that matches no rows, so an empty list is emitted.
     */
    @Query("SELECT * FROM ${DatabaseEntities.Asset} WHERE ${DatabaseEntities.Asset_.id} in (:ids)")
    fun getAssetsByIds(ids: List<UUID>): Flow<List<Asset>>

    /**
     * Counts only rows whose uploadedBy equals userId, so assets with a null uploadedBy are left
     * out here and counted only by countAll.
     */
    @Query("SELECT COUNT(*) FROM ${DatabaseEntities.Asset} WHERE ${DatabaseEntities.Asset_.uploadedBy} = :userId")
    fun count(userId: UUID): Flow<Int>

    @Query("SELECT COUNT(*) FROM ${DatabaseEntities.Asset}")
    fun countAll(): Flow<Int>

    @Query("DELETE FROM ${DatabaseEntities.Asset} WHERE ${DatabaseEntities.Asset_.id} = :id")
    suspend fun deleteById(id: UUID)

    @Query("DELETE FROM ${DatabaseEntities.Asset} WHERE ${DatabaseEntities.Asset_.id} in (:ids)")
    suspend fun deleteByIds(ids: List<UUID>)

    /**
     * With IGNORE, an insert that conflicts on an existing id does nothing and returns -1 instead
     * of the new rowid.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(asset: Asset): Long

    /**
     * Finds the row by primary key id, and changes nothing when no row has that id.
     */
    @Update
    suspend fun update(asset: Asset)
}
