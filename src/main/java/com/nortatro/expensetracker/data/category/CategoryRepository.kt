/*
 * Declares category reads as Flow streams, scoped to one user or to all users, plus suspend
 * writes; callers collect the streams for current data and call the writes from a coroutine.
 */
package com.nortatro.expensetracker.data.category

import java.util.UUID
import kotlinx.coroutines.flow.Flow

interface CategoryRepository {
    suspend fun getLatestCategoryStream(): Flow<List<CategoryEntity>>
    suspend fun getAllCategoriesByUserStream(userId: UUID): Flow<List<CategoryEntity>>
    suspend fun getAllExpenseCategoriesByUserStream(userId: UUID): Flow<List<CategoryEntity>>
    suspend fun getAllIncomeCategoriesByUserStream(userId: UUID): Flow<List<CategoryEntity>>
    fun getAllCategoriesStream(): Flow<List<CategoryEntity>>
    fun getCategoryStream(id: UUID): Flow<CategoryEntity>
    suspend fun count(userId: UUID): Flow<Int>
    /**
     * The defaults give a fresh random id and no icon; isIn is nullable, so the implementation
     * decides how a missing income flag is stored.
     */
    suspend fun insertCategory(
        name: String,
        color: Long,
        userId: UUID,
        isIn: Boolean?,
        icon: String? = null,
        id: UUID = UUID.randomUUID()
    )
    suspend fun insertCategory(categoryEntity: CategoryEntity)
    suspend fun insertCategories(categories: List<CategoryEntity>)
    suspend fun deleteCategory(categoryEntity: CategoryEntity)
    suspend fun updateCategory(categoryEntity: CategoryEntity)
    suspend fun deleteAllCategories(userId: UUID)
}
