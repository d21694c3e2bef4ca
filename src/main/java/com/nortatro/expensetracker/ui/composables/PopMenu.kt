package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * The same menu as [MoreMenu], under the name the payment account rows call it by.
 */
@Composable
fun PopMenu(
    items: List<MoreMenuItemType>,
    modifier: Modifier = Modifier,
    isOnlyIcon: Boolean = true,
    badgeContent: (@Composable RowScope.() -> Unit)? = null,
    snackbarHostState: SnackbarHostState? = null,
    showHelperText: Boolean = true,
) = MoreMenu(items, modifier, isOnlyIcon, badgeContent, snackbarHostState, showHelperText)
