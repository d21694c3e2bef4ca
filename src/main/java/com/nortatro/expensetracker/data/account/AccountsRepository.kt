/*
 * Declares account data operations: reads return Flow streams and writes suspend. There are two
 * insertAccount overloads: one takes a full entity, and the other takes a name plus optional
 * avatar fields that default to 0 and null.
 */
package com.nortatro.expensetracker.data.account

import java.util.UUID

import kotlinx.coroutines.flow.Flow

interface AccountsRepository {

    fun getAllAccountsStream(): Flow<List<AccountEntity>>

    /**
     * Emits null while no account has this id.
     */
    fun getAccountStream(id: UUID): Flow<AccountEntity?>

    suspend fun getLatestAccountStream(): Flow<List<AccountEntity>>

    suspend fun getAccountsCount(): Flow<Int>

    suspend fun insertAccount(accountEntity: AccountEntity)

    suspend fun insertAccount(
        name: String,
        avatarId: Int = 0,
        avatarAssetId: UUID? = null
    )

    suspend fun deleteAccount(accountEntity: AccountEntity)

    suspend fun updateAccount(accountEntity: AccountEntity)

}
