/*
 * Room DAO over three tables: payment methods, payment accounts, and a cross-ref table that links
 * them many-to-many. Writes are suspend functions, and reads return Flows that Room re-emits
 * whenever a queried table changes. A method and an account are linked only when a cross-ref row
 * exists for the pair, so linking needs both rows plus an inserted cross-ref. The relation queries
 * are @Transaction so that each parent row and its related list are read in one consistent pass.
 */
package com.nortatro.expensetracker.data.payment

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import androidx.room.Update
import java.util.UUID
import kotlinx.coroutines.flow.Flow

@Dao
interface PaymentsDao {

    // ------------------------
    // PaymentMethod
    // ------------------------
    @Insert
    suspend fun insertMethod(method: PaymentMethodEntity)

    @Insert
    suspend fun insertMethods(methods: List<PaymentMethodEntity>)

    @Update
    suspend fun updateMethod(method: PaymentMethodEntity)

    @Delete
    suspend fun deleteMethod(method: PaymentMethodEntity)

    /**
     * Emits null while no row has this id, and emits again when payment_methods changes.
     */
    @Query("SELECT * FROM payment_methods WHERE id = :id LIMIT 1")
    fun getMethod(id: UUID): Flow<PaymentMethodEntity?>

    @Query("SELECT * FROM payment_methods")
    fun getAllMethods(): Flow<List<PaymentMethodEntity>>

    // ------------------------
    // PaymentAccount
    // ------------------------
    @Insert
    suspend fun insertAccount(account: PaymentAccountEntity)

    @Insert
    suspend fun insertAccounts(accounts: List<PaymentAccountEntity>)

    @Update
    suspend fun updateAccount(account: PaymentAccountEntity)

    @Delete
    suspend fun deleteAccount(account: PaymentAccountEntity)

    @Query("SELECT * FROM payment_accounts WHERE id = :id LIMIT 1")
    fun getAccount(id: UUID): Flow<PaymentAccountEntity?>

    @Query("SELECT * FROM payment_accounts")
    fun getAllAccounts(): Flow<List<PaymentAccountEntity>>

    // ------------------------
    // Cross-Ref (Method <-> Account)
    // ------------------------
    @Insert
    suspend fun insertCrossRef(crossRef: PaymentMethodAccountCrossRef)

    @Insert
    suspend fun insertCrossRefs(crossRefs: List<PaymentMethodAccountCrossRef>)

    @Delete
    suspend fun deleteCrossRef(crossRef: PaymentMethodAccountCrossRef)

    @Query("SELECT * FROM payment_method_account_cross_ref")
    fun getAllCrossRefs(): Flow<List<PaymentMethodAccountCrossRef>>

    // ------------------------
    // Relations: Method -> Accounts
    // ------------------------
    @Transaction
    @Query("SELECT * FROM payment_methods WHERE id = :id LIMIT 1")
    fun getMethodWithAccounts(id: UUID): Flow<PaymentMethodWithAccounts?>

    /**
     * Rows with a null userId pass the filter for every user, so with rows owned by user U, by
     * user V and by nobody, a call for U returns U's rows and the unowned rows, each with its
     * linked accounts.
     */
    @Transaction
    @Query("SELECT * FROM payment_methods WHERE userId = :userId OR userId IS NULL")
    fun getAllMethodsWithAccountsStream(userId: UUID): Flow<List<PaymentMethodWithAccounts>>

    // ------------------------
    // Relations: Account -> Methods (inverse of Many-to-Many)
    // ------------------------
    @Transaction
    @Query("SELECT * FROM payment_accounts WHERE id = :id LIMIT 1")
    fun getAccountWithMethods(id: UUID): Flow<PaymentAccountWithMethods?>

    /**
     * Inverse of the method relation: each account, whether owned by this user or unowned (null
     * userId), comes with the methods linked to it through the cross-ref table.
     */
    @Transaction
    @Query("SELECT * FROM payment_accounts WHERE userId = :userId OR userId IS NULL")
    fun getAccountsWithMethods(userId: UUID): Flow<List<PaymentAccountWithMethods>>
}
