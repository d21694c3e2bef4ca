/*
 * Shows the given account's avatar at medium size, passing its avatar index and asset id through
 * to Avatar.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.runtime.Composable

import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.ui.composables.Avatar
import com.nortatro.expensetracker.ui.composables.AvatarSize

@Composable
fun HeaderAvatar(
    selectedUser: AccountEntity
) {
    Avatar(
        avatarIndex = selectedUser.avatarId,
        assetId = selectedUser.avatarAssetId,
        size = AvatarSize.MEDIUM,
    )
}
