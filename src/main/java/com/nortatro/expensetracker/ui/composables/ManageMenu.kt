/*
 * Builds a two-item overflow menu, Edit then Delete, that hands each click straight to the
 * caller's callback.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.nortatro.expensetracker.R

/**
 * Must run inside composition because painterResource loads the icons there.
 */
@Composable
fun ManageMenu(onEdit: () -> Unit, onDelete: () -> Unit ){
    MoreMenu(items=
        listOf(
            MoreMenuItemType(
                icon = painterResource(R.drawable.round_edit_24),
                text = "Edit",
                onClick = onEdit
            ),
            MoreMenuItemType(
                icon = painterResource(R.drawable.round_delete_24),
                text = "Delete",
                onClick = onDelete,
                isDangerous = true
            )
        )
    )
}
