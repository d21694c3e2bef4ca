package com.nortatro.expensetracker.ui.composables

import androidx.compose.ui.graphics.Color
import com.nortatro.expensetracker.ui.theme.categoryColors

/**
 * Defaults describe a new expense category with no name and no icon, in the palette's first colour.
 */
data class CategoryFormData(
    val name: String = "",
    val color: Color = categoryColors[0],
    val isIn: Boolean = false,
    val icon: String? = null
)
