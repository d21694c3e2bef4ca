/*
 * Adds the two entries of the header's account menu, edit account and switch account, inside the
 * header's DropdownMenu, whose ColumnScope it extends. Each entry navigates to its route and then
 * closes the menu through the menuShown state, which Header owns and remembers.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Edit
import androidx.compose.material.icons.outlined.SwitchAccount
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource

import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.routes.appRoutes

@Composable
internal fun ColumnScope.HeaderMenuItems(
    menuShown: MutableState<Boolean>,
    navigateTo: (String) -> Unit
) {
    // Keyed on navigateTo only. menuShown is the same remembered state object on every
    // composition, so it needs no key.
    val onEditAccount = remember(navigateTo) {
        {
            navigateTo(appRoutes.editAccount.id)
            // Closing the menu is left to the item, since Header only closes it on a dismiss
            // request.
            menuShown.value = false
        }
    }
    DropdownMenuItem(
        text = { Text(stringResource(R.string.edit_account)) },
        onClick = onEditAccount,
        leadingIcon = {
            Icon(Icons.Outlined.Edit, contentDescription = null)
        }
    )

    val onSwitchAccount = remember(navigateTo) {
        {
            navigateTo(appRoutes.switchAccount.id)
            menuShown.value = false
        }
    }
    DropdownMenuItem(
        text = { Text(stringResource(R.string.switch_account)) },
        onClick = onSwitchAccount,
        leadingIcon = {
            Icon(Icons.Outlined.SwitchAccount, contentDescription = null)
        }
    )
}
