package com.nortatro.expensetracker.ui.composables

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The trailing mark of a dropdown item: its icon when the icon is not placed at the start,
 * otherwise a check on the picked item, and nothing on the rest.
 */
@Composable
internal fun DropdownItemLabel(item: DropdownInputItem<*>, picked: MutableState<DropdownInputItem<*>?>) {
    val icon = item.icon
    if (icon != null && !item.iconStart) {
        Icon(icon, contentDescription = item.label)
    } else if (picked.value == item) {
        Icon(Icons.Filled.Check, contentDescription = "Picked")
    }
}
