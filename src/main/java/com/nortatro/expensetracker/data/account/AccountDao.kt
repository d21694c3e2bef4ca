/*
 * Declares the Room operations on the account table: suspending insert, delete and update of whole
 * entities, and reads returned as Flows so collectors get fresh results after writes.
 */
package com.nortatro.expensetracker.data.account

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update

import java.util.UUID

import kotlinx.coroutines.flow.Flow

@Dao
interface AccountDao {
    /**
     * IGNORE keeps the stored row when the id already exists.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(accountEntity: AccountEntity)

    @Delete
    suspend fun delete(accountEntity: AccountEntity)

    @Update
    suspend fun update(accountEntity: AccountEntity)

    @Query("SELECT * from account WHERE id = :id")
    fun getAccount(id: UUID): Flow<AccountEntity?>

    @Query("SELECT * from account ORDER BY name ASC")
    fun getAllAccounts(): Flow<List<AccountEntity>>

    /**
     * Yields a list of zero or one rows.
     */
    @Query("SELECT * from account ORDER BY createdAt DESC LIMIT 1")
    fun getLatestAccount(): Flow<List<AccountEntity>>

    @Query("SELECT COUNT(*) from account")
    fun count(): Flow<Int>
}
