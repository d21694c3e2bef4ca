package com.nortatro.expensetracker.data.category

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import java.util.UUID
import kotlinx.coroutines.flow.Flow

@Dao
interface CategoryDao {
    /**
     * Takes the eight most recently created rows across all users, since there is no userId
     * filter here.
     */
    @Query("SELECT * from category ORDER BY createdAt DESC LIMIT 8")
    fun getLatestCategory(): Flow<List<CategoryEntity>>

    @Query("SELECT * from category WHERE userId = :id")
    fun getAllCategoriesByUser(id: UUID): Flow<List<CategoryEntity>>

    /**
     * Room stores Boolean as 0/1, so isIn = 0 selects expense categories.
     */
    @Query("SELECT * from category WHERE userId = :id AND isIn = 0")
    fun getAllExpenseCategoriesByUser(id: UUID): Flow<List<CategoryEntity>>

    /**
     * isIn = 1 selects income categories.
     */
    @Query("SELECT * from category WHERE userId = :id AND isIn = 1")
    fun getAllIncomeCategoriesByUser(id: UUID): Flow<List<CategoryEntity>>

    @Query("SELECT * from category ORDER BY name ASC")
    fun getAllCategories(): Flow<List<CategoryEntity>>

    @Query("SELECT * from category WHERE id = :id")
    fun getCategory(id: UUID): Flow<CategoryEntity>

    @Query("SELECT COUNT(*) from category WHERE userId = :userId")
    fun count(userId: UUID): Flow<Int>

    // Specify the conflict strategy as IGNORE, when the user tries to add an
    // existing Category into the database, Room ignores the conflict.
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(categoryEntity: CategoryEntity)

    /**
     * With IGNORE, rows whose id already exists are skipped and the rest of the list is still
     * inserted.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun insert(categories: List<CategoryEntity>)

    /**
     * Matches the row by primary key id; if no row has that id, nothing changes.
     */
    @Update
    suspend fun update(categoryEntity: CategoryEntity)

    @Delete
    suspend fun delete(categoryEntity: CategoryEntity)

    /**
     * Removes only the given user's categories.
     */
    @Query("DELETE FROM category WHERE userId = :userId")
    suspend fun deleteAll(userId: UUID)
}
