/*
 * Renders the settings screen as a fixed header above a scrolling list built from one flat list of
 * entries. Each entry is either a marker (account header or spacer) or a tappable row whose action
 * is fixed when the list is built: some call the caller's navigateTo with a route id, others open
 * a URL read from string resources. A version row from the package manager always ends the list.
 * AccountItem fills the account header from AppState.selectedUser and draws nothing when no user
 * is selected.
 */
package com.nortatro.expensetracker.ui.screens.home

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import androidx.core.content.ContextCompat
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.Avatar
import com.nortatro.expensetracker.ui.composables.AvatarSize
import com.nortatro.expensetracker.ui.composables.ScreenHeader

/**
 * All in-app navigation goes through navigateTo. The screen only ever passes it the id of an
 * appRoutes entry.
 */
@Composable
fun SettingsScreen(
    navigateTo: (route: String) -> Unit
) {
    val ctx = LocalContext.current
    val woobleWebUrl = stringResource(R.string.web_url)
    val woobleAppStoreUrl = stringResource(R.string.play_url)
    val woobleFeedbackUrl = stringResource(R.string.feedback_form_url)
    val woobleAppPrivacyPolicyUrl = stringResource(R.string.privacy_policy_url)
    val woobleTrelloUrl = stringResource(R.string.trello_url)
    // Fires an ACTION_VIEW intent for the parsed URI, so whichever installed activity handles that
    // scheme opens it. The null argument passes no launch-options Bundle.
    val handleUrl: (String) -> Unit = { url ->
        ContextCompat.startActivity(ctx, Intent(Intent.ACTION_VIEW, Uri.parse(url)), null)
    }

    // Entries are either ItemType markers (account header, divider) or ListDataItem rows
    val settingsData = listOf(
        ItemType.ACCOUNT,
        ListDataItem("Edit Profile", R.drawable.round_edit_24, { navigateTo(appRoutes.editAccount.id) }),
        ListDataItem("Switch Account", R.drawable.round_switch_account_24, { navigateTo(appRoutes.switchAccount.id) }),
        ItemType.DIVIDER,
        ListDataItem("Preferences", R.drawable.round_tune_24, { navigateTo(appRoutes.preferences.id) }),
        ListDataItem("Manage Categories", R.drawable.round_category_24, { navigateTo(appRoutes.categories.id) }),
        ListDataItem("Manage Loan Clients", R.drawable.round_people_24, { navigateTo(appRoutes.clients.id) }),
        ListDataItem("Manage Payments", R.drawable.round_payments_24, { navigateTo(appRoutes.paymentAccounts.id) }),
        ListDataItem("Backups", R.drawable.round_storage_24, { navigateTo(appRoutes.backups.id) }),
        ListDataItem("Export", R.drawable.round_send_to_mobile_24, { navigateTo(appRoutes.exportData.id) }),
        ListDataItem("Import", R.drawable.round_install_mobile_24, { navigateTo(appRoutes.importData.id) }),
        ListDataItem("Reset Data", R.drawable.round_delete_sweep_24, { navigateTo(appRoutes.resetData.id) }, true),
        ItemType.DIVIDER,
        ListDataItem("Rate", R.drawable.round_star_rate_24, { handleUrl(woobleAppStoreUrl) }),
        ListDataItem("Follow Development", R.drawable.round_view_kanban_24, { handleUrl(woobleTrelloUrl) }),
        ListDataItem("Visit Us", R.drawable.round_language_24, { handleUrl(woobleWebUrl) }),
        ListDataItem("Feedback", R.drawable.round_feedback_24, { handleUrl(woobleFeedbackUrl) }),
        ListDataItem("Privacy Policy", R.drawable.round_policy_24, { handleUrl(woobleAppPrivacyPolicyUrl) })
    )

    // Reads the installed package's own info with no extra flags. Any exception during the lookup
    // yields null instead of propagating out of the composable.
    val versionName = try {
        val packageInfo = ctx.packageManager.getPackageInfo(ctx.packageName, 0)
        packageInfo.versionName
    } catch (e: Exception) {
        null
    }

    // Remembered so the scroll position survives recomposition of this screen.
    val listState = rememberLazyListState()
    val lastScrollTop = remember { mutableIntStateOf(0) }

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
    ) {
        // The header sits outside the LazyColumn inside a plain Column, so it stays put while only
        // the list below it scrolls.
        ScreenHeader(title = "Settings")
        LazyColumn(
          state = listState,
        ) {
            // No key is given, so rows are identified by their position in settingsData. An entry
            // that matches none of the when branches emits nothing.
            items(settingsData) { item ->
                when (item) {
                    is ListDataItem -> {
                        // The error colour tints both the title and the icon. In this list only
                        // "Reset Data" sets danger.
                        val color = if (item.danger) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
                        // The whole row width is clickable and runs the entry's stored lambda.
                        // Rows that navigate never touch the URL handler, and rows that open a
                        // link never call navigateTo.
                        ListItem(
                            headlineContent = { Text(item.name, color = color) },
                            leadingContent = {
                                Icon(
                                    imageVector = ImageVector.vectorResource(item.icon),
                                    contentDescription = item.name,
                                    tint = color,
                                )
                            },
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(onClick = item.onClick)
                        )
                    }

                    // A divider marker produces blank vertical space, not a drawn line.
                    ItemType.DIVIDER -> {
                        Spacer(modifier = Modifier.height(8.dp))
                    }

                    // The account header draws no data of its own. It delegates to AccountItem,
                    // which reads the selected user from global state.
                    ItemType.ACCOUNT -> {
                        AccountItem()
                    }
                }

            }
            // Appended after every settingsData entry under a fixed key. It has no click handler,
            // so it only displays text. The icon here comes from a painter resource, while the
            // other rows load vector resources.
            item(key = "Version") {
                ListItem(
                    headlineContent = { Text("Version $versionName") },
                    leadingContent = {
                        Icon(
                            painter = painterResource(R.drawable.round_info_24),
                            contentDescription = "Version $versionName",
                        )
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            }
        }
    }
}

/**
 * Reads AppState.selectedUser each time it composes. When that is null, nothing is emitted, so the
 * account header takes no space in the list.
 */
@Composable
fun AccountItem() {
    val user = AppState.selectedUser
    if (user != null) {
        // Shows the user's name next to a medium-size Avatar chosen by the user's avatarId and
        // avatarAssetId. The row has no click handler. Editing or switching the account goes
        // through the two navigation rows listed after it.
        ListItem(
            headlineContent = { Text(user.name) },
            leadingContent = {
                Avatar(
                    avatarIndex = user.avatarId,
                    assetId = user.avatarAssetId,
                    size = AvatarSize.MEDIUM
                )
            },
        )
    }
}
