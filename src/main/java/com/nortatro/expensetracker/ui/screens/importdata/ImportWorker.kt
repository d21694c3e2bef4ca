/*
 * Turns parsed CSV rows into category and transaction entities for the selected user and stores
 * them. start drives the run: loadCategories makes any new categories plus a map from row index to
 * category id, loadTxs uses that map to build one transaction per row, and updateData inserts
 * categories before transactions. A row that fails to parse stops the whole import with a message
 * naming the row and field, which start passes to onError.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import android.content.Context
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.data.category.CategoryRepository
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.data.transaction.TransactionsRepository
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.theme.categoryColors
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Date
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException

/**
 * Worker for moving data from a parsed csv file to the database
 * @property ctx Context used for creating the data container
 * @property records Parsed file rows
 * @property categoryStrategy Input from user how should categories be added
 * @property fieldColMap Map with each field enum and int index from parser
 * @property dateFormat Date format
 * */
class ImportWorker(
    val ctx: Context,
    private val records: List<List<String>>,
    private val categoryStrategy: CategoryStrategy,
    private val fieldColMap: Map<Field, Int>,
    private val dateFormat: String
) {

    private val container = AppDataContainer(ctx)
    private val txRepo: TransactionsRepository = container.transactionsRepository
    private val catsRepo: CategoryRepository = container.categoriesRepository
    /**
     * Throws at construction when no user is selected; every new category and transaction is owned
     * by this user's id.
     */
    private val user: AccountEntity = AppState.selectedUser!!

    private fun loadCategories(): Pair<List<CategoryEntity>, Map<Int, UUID>> {
        // Without a mapped category column no categories are made and every transaction gets a
        // null category id.
        if (fieldColMap[Field.Category] == null) return Pair(emptyList(), emptyMap())

        val newCategories = mutableListOf<CategoryEntity>()
        val existingCategories = AppState.categories ?: emptyList()
        // Only Merge reuses categories already in AppState.categories; otherwise a name already
        // stored still gets a new category from this file.
        val isMerge = categoryStrategy == CategoryStrategy.Merge

        // Map of record index and category id
        val result = mutableMapOf<Int, UUID>()
        // Names the field being read so the error message can point at it; it stays null while the
        // category cell itself is read.
        var errorCell: Field? = null
        records.forEachIndexed { index, row ->
            try {
                // Category cell
                val category = row[fieldColMap.getValue(Field.Category)]
                errorCell = Field.Amount
                // Amount cell for checking if transaction is income
                val amount = BigDecimal(row[fieldColMap.getValue(Field.Amount)])
                // Zero and negative amounts count as expenses, and categories are matched by name
                // and direction, so "Food" at 5 and at -5 yields two categories.
                val isIn = amount > BigDecimal.ZERO
                errorCell = Field.Category

                // Check in new categories list
                val categoryGroup = { entity: CategoryEntity ->
                    entity.name == category && entity.isIn == isIn
                }
                // Under Merge a match among existing categories wins over one made earlier in this
                // file, so a stored name is not duplicated.
                var c = newCategories.firstOrNull(categoryGroup)
                // Check in existing categories list if strategy is merge
                if (isMerge) c = existingCategories.firstOrNull(categoryGroup) ?: c

                // Process creating new category and set id to map for setting to transaction
                // Handle if category name is empty
                if (category.isNotEmpty()) {
                    // New names get a random palette colour; adding to newCategories lets later
                    // rows with the same name and direction reuse this id.
                    if (c == null) {
                        val newCategory = CategoryEntity(
                            UUID.randomUUID(),
                            category,
                            categoryColors.random().value.toLong(),
                            user.id,
                            isIn
                        )
                        newCategories.add(newCategory)
                        result[index] = newCategory.id
                    } else {
                        result[index] = c.id
                    }
                }

            } catch (e: Exception) {
                // Any failure, such as a short row or an amount like "12,50" that BigDecimal
                // cannot parse, aborts loading with the row index and field.
                throw IllegalArgumentException(
                    "Error loading categories. Row: $index, Cell: ${errorCell?.name}",
                    e
                )
            }
        }
        // Rows with an empty category name have no entry in the map.
        return Pair(newCategories, result)
    }

    /**
     * Builds one transaction per record in file order, finding its category by the same row index
     * loadCategories used.
     */
    private fun loadTxs(recordCategoryMap: Map<Int, UUID>): List<TransactionEntity> {
        var errorCell: Field = Field.Amount
        val result = mutableListOf<TransactionEntity>()
        records.forEachIndexed { index, row ->
            try {
                errorCell = Field.Amount
                val amount = BigDecimal(row[fieldColMap.getValue(Field.Amount)])
                // An amount of -12.50 gives isIn false and a stored amount of 12.50 after abs();
                // the sign survives only in isIn.
                val isIn = amount > BigDecimal.ZERO
                errorCell = Field.Category
                val categoryId = recordCategoryMap[index]

                val date = run {
                    var date: Date? = null
                    errorCell = Field.Date
                    // Without a date column the date stays null, and the import time is used.
                    fieldColMap[Field.Date]?.let {
                        val dateString = row[it]
                        // The cell is parsed with the given pattern; a parse failure is reported
                        // with the extra date hint below.
                        date = SimpleDateFormat(
                            dateFormat
                                ?: DateFormatDetector.detectPattern(dateString)
                                ?: throw IllegalArgumentException("Date format not supported")
                        ).parse(dateString)
                    }
                    date
                }
                val description = run {
                    errorCell = Field.Description
                    // Missing description or label columns leave those fields null.
                    fieldColMap[Field.Description]?.let { row[it] }
                }
                val label = run {
                    errorCell = Field.Label
                    fieldColMap[Field.Label]?.let { row[it] }
                }


                result.add(
                    TransactionEntity(
                        UUID.randomUUID(),
                        amount.abs(),
                        isIn,
                        user.id,
                        categoryId,
                        label,
                        description,
                        null,
                        null,
                        null,
                        date?.toInstant() ?: Instant.now()
                    )
                )
            } catch (e: Exception) {
                val errorCol = run {
                    if (errorCell == Field.Date) ". Please make sure that date has a valid format"
                    else ""
                }
                throw IllegalArgumentException(
                    "Error loading transactions. Row: $index, Cell: ${errorCell.name}$errorCol",
                    e
                )
            }
        }
        return result
    }

    /**
     * Categories go in first because transactions refer to their ids; tableName records which
     * insert was running when one failed.
     */
    private suspend fun updateData(
        categories: List<CategoryEntity>,
        txs: List<TransactionEntity>
    ) {

        var tableName = "Categories"
        try {
            catsRepo.insertCategories(categories.toList())
            tableName = "Transactions"
            txRepo.insertTransactions(txs)
        } catch (e: Exception) {
            // Cancellation is rethrown unwrapped so the coroutine still cancels instead of
            // reporting a storage error.
            if (e is CancellationException) throw e
            throw IllegalStateException("Error updating data for $tableName", e)
        }
    }


    /**
     * Reports errors from loading or updating data through onError
     * @see loadTxs
     * */
    suspend fun start(
        onProgress: (WorkProgress) -> Unit,
        onError: (String) -> Unit
    ): Pair<List<CategoryEntity>, List<TransactionEntity>> {
        // An error stops the progress sequence at the last stage reached, so Done is sent only
        // after both inserts return.
        try {
            onProgress(WorkProgress.Started)
            onProgress(WorkProgress.Dependents)
            val (newCategories, recordCategoryMap) = loadCategories()
            onProgress(WorkProgress.Data)
            val txs = loadTxs(recordCategoryMap)
            onProgress(WorkProgress.Updating)
            updateData(newCategories, txs)
            onProgress(WorkProgress.Finalising)
            onProgress(WorkProgress.Done)
            return Pair(newCategories, txs)
        } catch (e: Exception) {
            // A cancelled import is no error: the cancellation goes on to the caller.
            if (e is CancellationException) throw e
            // Errors reach the caller only through onError, carrying the row and field text built
            // in loadCategories or loadTxs.
            onError(e.message ?: "Unknown error")
        }
        // Reached only after an error, so callers get no entities back from a failed run.
        return Pair(emptyList(), emptyList())
    }

}
