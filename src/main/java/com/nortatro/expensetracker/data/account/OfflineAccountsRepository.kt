/*
 * Implements AccountsRepository by handing each call to the AccountDao. Reads return the DAO's
 * Flow streams unchanged, and writes suspend on the matching DAO insert, delete or update.
 */
package com.nortatro.expensetracker.data.account

import kotlinx.coroutines.flow.Flow
import java.util.UUID

class OfflineAccountsRepository(
    private val accountDao: AccountDao
): AccountsRepository {
    override fun getAllAccountsStream(): Flow<List<AccountEntity>> {
        return accountDao.getAllAccounts()
    }

    override fun getAccountStream(id: UUID): Flow<AccountEntity?> {
        return accountDao.getAccount(id = id)
    }

    override suspend fun getLatestAccountStream(): Flow<List<AccountEntity>> {
        return accountDao.getLatestAccount()
    }

    override suspend fun getAccountsCount(): Flow<Int> {
        return accountDao.count()
    }

    /**
     * Builds a fresh AccountEntity from only these three values, so any other fields take
     * AccountEntity's defaults before the DAO inserts it.
     */
    override suspend fun insertAccount(name: String, avatarId: Int, avatarAssetId: UUID?) {
        accountDao.insert(
            AccountEntity(
                name = name,
                avatarId = avatarId,
                avatarAssetId = avatarAssetId
            )
        )
    }

    /**
     * These overloads pass a caller-built entity through untouched, so its own id and field values
     * are what get stored.
     */
    override suspend fun insertAccount(accountEntity: AccountEntity) { accountDao.insert(accountEntity) }
    override suspend fun deleteAccount(accountEntity: AccountEntity) { accountDao.delete(accountEntity) }
    override suspend fun updateAccount(accountEntity: AccountEntity) { accountDao.update(accountEntity) }
}
