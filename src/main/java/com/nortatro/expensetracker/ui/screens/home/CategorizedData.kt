/*
 * Pairs an amount with an optional category and a loan flag, which is false by default.
 */
package com.nortatro.expensetracker.ui.screens.home

import com.nortatro.expensetracker.data.category.CategoryEntity
import java.math.BigDecimal

data class CategorizedData(
    val amount: BigDecimal,
    val categoryEntity: CategoryEntity? = null,
    val isLoan : Boolean = false
)
