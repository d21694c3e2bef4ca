/*
 * Renders a dropdown menu's rows from items, each with an optional dimmed group heading above it
 * and an optional divider below it. A click can update the selection through onPick and picked,
 * then closes the menu via expanded.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.DropdownInputMenuContent(
    items: List<DropdownInputItem<*>>,
    onPick: (Any?) -> Unit,
    picked: MutableState<DropdownInputItem<*>?>,
    expanded: MutableState<Boolean>,
) {
    for (item in items) {
        // The heading is drawn for every item that sets groupTitle, not once per run of items.
        item.groupTitle?.let {
            Text(
                modifier = Modifier
                    .padding(horizontal = 12.dp, vertical = 4.dp)
                    .alpha(.7f),
                text = it,
                style = MaterialTheme.typography.labelMedium,
            )
        }
        // Every click runs item.onClick and closes the menu; disableOnPick only skips the
        // selection update.
        DropdownMenuItem(
            text = { DropdownItemText(item = item) },
            trailingIcon = { DropdownItemLabel(item = item, picked = picked) },
            onClick = {
                if (!item.disableOnPick) {
                    onPick(item.id)
                    // This runs after onPick, so picked.value still holds the previous item during
                    // that callback.
                    picked.value = item
                }
                item.onClick?.invoke()
                expanded.value = false
            }
        )
        if (item.divider) HorizontalDivider()
    }
}
