package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * The text of a dropdown item: its label, after its icon when the icon is placed at the start.
 */
@Composable
internal fun DropdownItemText(item: DropdownInputItem<*>) {
    val icon = item.icon
    if (icon != null && item.iconStart) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(icon, contentDescription = null)
            Spacer(Modifier.width(8.dp))
            Text(item.label)
        }
    } else {
        Text(item.label)
    }
}
