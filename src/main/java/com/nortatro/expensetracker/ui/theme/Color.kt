package com.nortatro.expensetracker.ui.theme

import androidx.compose.ui.graphics.Color

// Light tints used as category colours and as the income/expense colours of the charts
val red20 = Color(0xFFE57373)
val green20 = Color(0xFF81C784)
val blue20 = Color(0xFF64B5F6)
val yellow20 = Color(0xFFFFD54F)
val orange20 = Color(0xFFFFB74D)
val teal20 = Color(0xFF4DB6AC)
val indigo20 = Color(0xFF7986CB)
val brown20 = Color(0xFFA1887F)

/**
 * The colours a category can take, in the order the category form shows them. The first one is
 * the default for a new category.
 */
val categoryColors = listOf(red20, green20, blue20, yellow20, orange20, teal20, indigo20, brown20)
