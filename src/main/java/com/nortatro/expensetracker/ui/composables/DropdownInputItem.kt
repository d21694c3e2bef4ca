package com.nortatro.expensetracker.ui.composables

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * id takes any type; id, onClick, groupTitle and icon may be null. A null id marks an entry that
 * clears the selection.
 */
data class DropdownInputItem<T>(
    val id: T?,
    val label: String,
    val onClick: (() -> Unit)? = null,
    val disableOnPick: Boolean = false,
    val divider: Boolean = false,
    val groupTitle: String? = null,
    val icon: ImageVector? = null,
    val iconStart: Boolean = false,
)
