package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Box
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember

/**
 * A button showing the current choice that opens a menu of items. value is the id of the item to
 * show as picked; a pick reports the item's id through onSelect (a null-id item reports null).
 * The button shows the picked item's label, else label, else defaultTitle.
 */
@Composable
fun <T> DropdownInput(
    items: List<DropdownInputItem<T>>,
    onSelect: (T) -> Unit,
    value: T? = null,
    label: String? = null,
    defaultTitle: String = "",
    enabled: Boolean = true,
) {
    val expanded = remember { mutableStateOf(false) }
    // Follows value, and is looked up again when the items change (for example once they load).
    // Items that open something instead of being picked (disableOnPick) never count as picked.
    val picked: MutableState<DropdownInputItem<*>?> = remember(value, items) {
        mutableStateOf(items.firstOrNull { !it.disableOnPick && it.id == value })
    }

    Box {
        OutlinedButton(
            onClick = { expanded.value = true },
            enabled = enabled,
        ) {
            Text(picked.value?.label ?: label ?: defaultTitle)
            Icon(Icons.Filled.ArrowDropDown, contentDescription = null)
        }
        DropdownMenu(
            expanded = expanded.value,
            onDismissRequest = { expanded.value = false },
        ) {
            DropdownInputMenuContent(
                items = items,
                // The ids come from items of type T, so the cast only gives back the type they
                // were passed in with (a null id stays null).
                onPick = { @Suppress("UNCHECKED_CAST") onSelect(it as T) },
                picked = picked,
                expanded = expanded,
            )
        }
    }
}
