/*
 * Implements CategoryRepository by handing each call straight to CategoryDao with no caching or
 * mapping, so every stream is the DAO's own Flow. The only added logic is the field-based
 * insertCategory, which builds the entity itself. Inserts use the DAO's IGNORE strategy, so a row
 * whose id already exists is dropped without error.
 */
package com.nortatro.expensetracker.data.category

import java.util.UUID
import kotlinx.coroutines.flow.Flow

class OfflineCategoryRepository(
    private val categoryDao: CategoryDao
) : CategoryRepository {
    override fun getAllCategoriesStream(): Flow<List<CategoryEntity>> =
        categoryDao.getAllCategories()

    override fun getCategoryStream(id: UUID): Flow<CategoryEntity> =
        categoryDao.getCategory(id)

    override suspend fun getAllCategoriesByUserStream(userId: UUID): Flow<List<CategoryEntity>> =
        categoryDao.getAllCategoriesByUser(userId)

    override suspend fun getAllExpenseCategoriesByUserStream(userId: UUID): Flow<List<CategoryEntity>> =
        categoryDao.getAllExpenseCategoriesByUser(userId)

    override suspend fun getAllIncomeCategoriesByUserStream(userId: UUID): Flow<List<CategoryEntity>> =
        categoryDao.getAllIncomeCategoriesByUser(userId)

    override suspend fun getLatestCategoryStream(): Flow<List<CategoryEntity>> =
        categoryDao.getLatestCategory()

    override suspend fun count(userId: UUID): Flow<Int> =
        categoryDao.count(userId)

    /**
     * A null isIn is stored as false, so the category counts as expense: insertCategory("Salary",
     * c, u, null) shows up in getAllExpenseCategoriesByUserStream(u), and the entity default sets
     * createdAt to now.
     */
    override suspend fun insertCategory(
        name: String,
        color: Long,
        userId: UUID,
        isIn: Boolean?,
        icon: String?,
        id: UUID
    ) = categoryDao.insert(
        CategoryEntity(
            id = id,
            name = name,
            color = color,
            userId = userId,
            isIn = isIn ?: false,
            icon = icon
        )
    )

    /**
     * An entity whose id is already stored is ignored rather than replaced, so changing an
     * existing row goes through updateCategory.
     */
    override suspend fun insertCategory(categoryEntity: CategoryEntity) =
        categoryDao.insert(categoryEntity)

    override suspend fun insertCategories(categories: List<CategoryEntity>) =
        categoryDao.insert(categories)

    override suspend fun deleteCategory(categoryEntity: CategoryEntity) =
        categoryDao.delete(categoryEntity)

    override suspend fun updateCategory(categoryEntity: CategoryEntity) =
        categoryDao.update(categoryEntity)

    override suspend fun deleteAllCategories(userId: UUID) =
        categoryDao.deleteAll(userId)
}
