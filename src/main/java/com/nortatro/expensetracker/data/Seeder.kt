/*
 * Fills the database with starter data for one user: categories, generated transactions for each
 * category, and payment accounts and methods with links between them. The entities are built in
 * memory with their ids and then inserted one by one. Each function returns those entities so
 * callers can chain the calls. seedTransactions needs the list returned by seedCategories, because
 * each transaction takes its categoryId and isIn from a category.
 */
package com.nortatro.expensetracker.data

import android.content.Context
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.data.transaction.TransactionsRepository
import com.nortatro.expensetracker.ui.theme.blue20
import com.nortatro.expensetracker.ui.theme.brown20
import com.nortatro.expensetracker.ui.theme.green20
import com.nortatro.expensetracker.ui.theme.indigo20
import com.nortatro.expensetracker.ui.theme.orange20
import com.nortatro.expensetracker.ui.theme.red20
import com.nortatro.expensetracker.ui.theme.teal20
import com.nortatro.expensetracker.ui.theme.yellow20
import com.nortatro.expensetracker.util.InstantUtils
import java.math.BigDecimal
import java.util.UUID

/**
 * Has no state of its own; each call builds its entities fresh, so calling a function twice
 * inserts a second set of rows.
 */
object Seeder {
    /**
     * Resources.getResourceName returns the fully qualified "package:type/entry" name, and throws
     * Resources.NotFoundException for an unknown id.
     */
    val getResName: (Context, Int) -> String = { ctx, resId ->
        ctx.resources.getResourceName(resId)
    }



    /**
     * Seed categories, storing each icon as its drawable resource name and each colour as the raw
     * bits of Color.value, as CategoryEntity.color is read back with Color(color.toULong())
     * @return List of the seeded categories
     */
    suspend fun seedCategories(context: Context, userId: UUID): List<CategoryEntity> {
        // Each call creates its own AppDataContainer rather than taking a repository, unlike
        // seedTransactions.
        val repo = AppDataContainer(context).categoriesRepository
        
        // Eight categories are built, and Salary is the only one with isIn set to true, so only
        // its generated transactions count as income.
        val categories = listOf(
            CategoryEntity(
                name = "Food",
                color = red20.value.toLong(),
                userId = userId,
                isIn = false,
                icon = getResName(context, R.drawable.round_lunch_dining_24)
            ),
            CategoryEntity(
                name = "Salary",
                color = green20.value.toLong(),
                userId = userId,
                isIn = true,
                icon = getResName(context, R.drawable.round_payments_24)
            ),
            CategoryEntity(
                name = "Rent",
                color = blue20.value.toLong(),
                userId = userId,
                isIn = false,
                icon = getResName(context, R.drawable.round_home_work_24)
            ),
            CategoryEntity(
                name = "Transport",
                color = yellow20.value.toLong(),
                userId = userId,
                isIn = false,
                icon = getResName(context, R.drawable.round_directions_bus_24)
            ),
            CategoryEntity(
                name = "Entertainment",
                color = orange20.value.toLong(),
                userId = userId,
                isIn = false,
                icon = getResName(context, R.drawable.round_tv_24)
            ),
            CategoryEntity(
                name = "Health",
                color = teal20.value.toLong(),
                userId = userId,
                isIn = false,
                icon = getResName(context, R.drawable.round_medication_24)
            ),
            CategoryEntity(
                name = "Shopping",
                color = indigo20.value.toLong(),
                userId = userId,
                isIn = false,
                icon = getResName(context, R.drawable.round_shopping_bag_24)
            ),

            CategoryEntity(
                name = "Other",
                color = brown20.value.toLong(),
                userId = userId,
                isIn = false,
                icon = getResName(context, R.drawable.round_category_24)
            )
        )

        // Insert categories
        for (i in categories.indices) {
            // The entity's id is passed too, so the returned categories are the stored rows.
            repo.insertCategory(
                categories[i].name,
                categories[i].color,
                categories[i].userId,
                categories[i].isIn,
                categories[i].icon,
                categories[i].id
            )
        }

        // The returned list is what seedTransactions expects as its categories argument.
        return categories
    }

    /**
     * Seed transactions for each category and each of the last 12 months
     */
    suspend fun seedTransactions(
        repo: TransactionsRepository,
        userId: UUID,
        categories: List<CategoryEntity>
    ): List<TransactionEntity> {
        // One transaction is generated per category for each date from getLastMonths(12); with the
        // eight seeded categories and twelve dates that gives 96 rows.
        val transactions = mutableListOf<TransactionEntity>()
        
        // Generate transactions for each category for each month
        categories.forEach { category ->
            InstantUtils.getLastMonths(12).forEach { date ->
                // Random transaction amounts for each category
                val transactionAmounts = listOf(
                    "100", "200", "300", "400", "50000", "500", "600", "700", "800", "900", "1000", "10500"
                ).map { BigDecimal(it) }
                
                // label and description are drawn separately, so the two often differ. The same
                // food-themed names are used for every category.
                val transactionNames = listOf(
                    "Lunch", "Dinner", "Breakfast", "Snacks", "Groceries", "Takeout","Coffee","Fast Food", "Dessert", "Drinks"
                )

                // isIn is copied from the category, so a Salary transaction is incoming and all
                // others are outgoing. createdAt is the month date, and the amount is one of the
                // twelve listed values chosen at random, so totals differ on each run.
                transactions.add(
                    TransactionEntity(
                        id = UUID.randomUUID(),
                        categoryId = category.id,
                        amount = transactionAmounts.random(),
                        isIn = category.isIn,
                        userId = userId,
                        createdAt = date,
                        description = transactionNames.random(),
                        label = transactionNames.random()
                        ,
                    )
                )
            }
        }

        // Insert all generated transactions
        transactions.forEach { transaction ->
            repo.insertTransaction(
                id = transaction.id,
                amount = transaction.amount,
                isIn = transaction.isIn,
                userId = transaction.userId,
                categoryId = transaction.categoryId,
                label = transaction.label,
                description = transaction.description,
                createdAt = transaction.createdAt
            )
        }

        // The generated id and description are passed on insert, so the returned list matches the
        // stored rows.
        return transactions
    }

    // Function to generate and store payment accounts and methods
    suspend fun seedPaymentMetadata(context: Context,  userId: UUID)
            : Triple<List<PaymentMethodEntity>,
                List<PaymentAccountEntity>, Map<UUID,List<UUID>>> {
        // Methods and accounts are inserted before any links are made, since attachMethodToAccount
        // refers to both ids.
        val repo = AppDataContainer(context).paymentsRepository
        // 1. Seed payment accounts
        val accounts = listOf(
            PaymentAccountEntity(
                name = "Bank Account",
                iconRes = getResName(context, R.drawable.round_credit_card_24),
                userId = userId
            ),
            PaymentAccountEntity(
                name = "Wallet",
                iconRes = getResName(context, R.drawable.round_wallet_24),
                userId = userId
            )
        )

        // 2. Seed payment methods
        val methods = listOf(
            PaymentMethodEntity(name = "Cash", userId = userId),
            PaymentMethodEntity(name = "Credit Card", userId = userId),
            PaymentMethodEntity(name = "Debit Card", userId = userId),
            PaymentMethodEntity(name = "Transfer", userId = userId)
        )

        // 3. Insert methods
        methods.forEach { repo.insertPaymentMethod(it) }

        // 4. Insert accounts
        accounts.forEach { repo.insertPaymentAccount(it) }

        // 5. Map methods to accounts
        val methodAccountMapping = mapOf(
            accounts[0].id to listOf(
                methods[1].id, // Credit Card
                methods[2].id, // Debit Card
                methods[3].id  // Transfer
            ),
            accounts[1].id to listOf(
               methods[0].id, // Wallet → Cash
            )
        )

        // 6. Create many-to-many links
        methodAccountMapping.forEach { (accountId, methodIds) ->
            methodIds.forEach { methodId ->
                repo.attachMethodToAccount(methodId, accountId)
            }
        }

        // The map is keyed by account id. It is built by list position: Bank Account gets Credit
        // Card, Debit Card and Transfer, and Wallet gets Cash, giving four links in all.
        // Reordering either list changes which method goes with which account.
        return Triple(methods, accounts, methodAccountMapping)
    }

}
