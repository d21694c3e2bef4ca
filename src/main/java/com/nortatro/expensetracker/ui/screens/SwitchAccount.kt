/*
 * Shows the active user's accounts and lets them switch accounts or go to account creation.
 * SwitchAccountScreen reads the user from AppState and loads the accounts once from the repository
 * into a state list. It renders one AccountItem per account. The row whose id equals the user's id
 * gets a check mark and cannot be clicked. Tapping any other row hands that entity to
 * onSelectAccount.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.Avatar
import com.nortatro.expensetracker.ui.composables.AvatarSize
import com.nortatro.expensetracker.ui.composables.LoadingIcon
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import kotlinx.coroutines.flow.first

@Composable
fun SwitchAccountScreen(
    onNavToCreate: () -> Unit,
    onSelectAccount: (accountEntity: AccountEntity) -> Unit
) {
    val user = AppState.selectedUser
    // Nothing to show without an active user
    if (user == null) {
        return
    }
    // remember keeps the list across recompositions, and because it is a snapshot state list,
    // filling it triggers a recomposition.
    val accountList = remember { mutableStateListOf<AccountEntity>() }
    val context = LocalContext.current
    // Only the effect below uses this container, to reach the accounts repository.
    val appDataContainer = AppDataContainer(context)

    // A constant key makes the effect run once when the screen enters composition, not on each
    // recomposition.
    LaunchedEffect(null) {
        val accountsRepository = appDataContainer.accountsRepository
        accountList.clear()
        // first() takes only the first emission, so later account changes do not reach this list
        // until the screen is composed again.
        accountList.addAll(accountsRepository.getAllAccountsStream().first())
    }
    Scaffold { paddingValues ->

        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ScreenHeader(title = "Accounts") {
                IconButton(
                    onClick = onNavToCreate
                ) {
                    Icon(
                        imageVector = Icons.Filled.Add,
                        contentDescription = "Add Account Button",
                    )
                }
            }

            // An empty list shows the loading icon, both before loading finishes and when no
            // accounts come back.
            if (accountList.isEmpty()) {
                LoadingIcon(Modifier.fillMaxSize())
            } else {

                LazyColumn (verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    items(accountList) { entity ->
                        val isSelected = user.id == entity.id
                        // Keyed on the callback and entity, so the same lambda instance is reused
                        // across recompositions unless either changes.
                        val handleAccountSelect = remember (onSelectAccount, entity) {
                            {
                                onSelectAccount(entity)
                            }
                        }

                        // isSelected and handleAccountSelect are passed by position, matching
                        // AccountItem's parameter order.
                        AccountItem (
                            accountEntity = entity,
                            isSelected ,
                            handleAccountSelect
                        )

                    }
                }

            }


        }

    }
}

/**
 * Draws one account row with the avatar leading, the name as headline and a trailing check.
 */
@Composable
fun AccountItem(
    accountEntity: AccountEntity,
    isSelected: Boolean,
    onClick: () -> Unit
) {
        // The selected row gets a plain Modifier, so tapping the current account does nothing.
        val clickableModifier = if (!isSelected) Modifier.clickable(onClick = onClick) else Modifier

        ListItem(
            {Text(accountEntity.name)},
            clickableModifier,
            leadingContent = {
                Avatar(size = AvatarSize.MEDIUM, avatarIndex = accountEntity.avatarId, assetId = accountEntity.avatarAssetId)
            },
            trailingContent = {
                AnimatedVisibility(isSelected) {
                    // AnimatedVisibility animates the check in or out when isSelected changes
                    // between compositions.
                    Icon(Icons.Filled.Check, "checkmark")
                }
            }
        )
}
