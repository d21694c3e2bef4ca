package com.nortatro.expensetracker.ui.composables

import androidx.compose.ui.graphics.painter.Painter

/**
 * isDangerous defaults to false; ManageMenu sets it only on Delete. A disabled item is shown but
 * does not run onClick.
 */
data class MoreMenuItemType(
    val icon: Painter,
    val text: String,
    val onClick: () -> Unit,
    val isDangerous: Boolean = false,
    val enabled: Boolean = true
)
