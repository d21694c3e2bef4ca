/*
 * Describes one pager tab by its title and an optional icon.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.ui.graphics.vector.ImageVector

data class PagerTab(
    val title: String,
    val icon: ImageVector? = null
)
