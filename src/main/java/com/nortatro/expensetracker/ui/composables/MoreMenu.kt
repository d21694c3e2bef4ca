package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

/**
 * A "more" button that opens a dropdown of items, in list order. Dangerous items are drawn in the
 * error colour. A disabled item cannot run its action: with a snackbarHostState, tapping it shows
 * a snackbar saying so, and with showHelperText it carries a "Not available" line. isOnlyIcon
 * draws the button as the bare icon; otherwise the icon is followed by the word "More". A
 * badgeContent puts a badge on the icon.
 */
@Composable
fun MoreMenu(
    items: List<MoreMenuItemType>,
    modifier: Modifier = Modifier,
    isOnlyIcon: Boolean = true,
    badgeContent: (@Composable RowScope.() -> Unit)? = null,
    snackbarHostState: SnackbarHostState? = null,
    showHelperText: Boolean = true,
) {
    var expanded by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    val icon: @Composable () -> Unit = {
        if (badgeContent != null) {
            BadgedBox(badge = { Badge(content = badgeContent) }) {
                Icon(Icons.Rounded.MoreVert, contentDescription = "More")
            }
        } else {
            Icon(Icons.Rounded.MoreVert, contentDescription = "More")
        }
    }

    // The menu is anchored to the box, so it opens under the button.
    Box(modifier = modifier) {
        if (isOnlyIcon) {
            IconButton(onClick = { expanded = true }) { icon() }
        } else {
            TextButton(onClick = { expanded = true }) {
                icon()
                Spacer(Modifier.width(8.dp))
                Text("More")
            }
        }
        DropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
        ) {
            items.forEach { item ->
                val color = when {
                    !item.enabled -> MaterialTheme.colorScheme.onSurface.copy(alpha = 0.38f)
                    item.isDangerous -> MaterialTheme.colorScheme.error
                    else -> MaterialTheme.colorScheme.onSurface
                }
                DropdownMenuItem(
                    text = {
                        Column {
                            Text(item.text)
                            if (showHelperText && !item.enabled) {
                                Text("Not available", style = MaterialTheme.typography.labelSmall)
                            }
                        }
                    },
                    leadingIcon = { Icon(item.icon, contentDescription = item.text) },
                    // A disabled item stays tappable only when there is a snackbar to explain
                    // why nothing happens.
                    enabled = item.enabled || snackbarHostState != null,
                    colors = MenuDefaults.itemColors(textColor = color, leadingIconColor = color),
                    onClick = {
                        expanded = false
                        if (item.enabled) {
                            item.onClick()
                        } else {
                            snackbarHostState?.let { host ->
                                scope.launch { host.showSnackbar("\"${item.text}\" is not available") }
                            }
                        }
                    },
                )
            }
        }
    }
}
