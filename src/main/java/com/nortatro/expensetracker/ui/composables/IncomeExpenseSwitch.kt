/*
 * Draws a labeled switch that toggles between income and expense without holding any state of its
 * own: the caller passes isExpense and gets each new value back through onCheckedChange, then must
 * recompose with it for the switch to move. The on position means expense, drawn in the theme's
 * error color with a downward arrow. The off position means income, drawn in the palette's success
 * color with an upward arrow.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import unnamed.LocalFinPalette

/**
 * Because the switch is fully controlled, ignoring the callback leaves it stuck in its current
 * position.
 */
@Composable
fun IncomeExpenseSwitch(
    isExpense: Boolean,
    onCheckedChange: (Boolean) -> Unit
) {

    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The label names the current state, not the action a tap would take, so it reads "Income"
        // while the switch is off.
        Text(
            text = if (isExpense) "Expense" else "Income",
            style = MaterialTheme.typography.bodyMedium
        )
        Spacer(modifier = Modifier.size(8.dp))
        // Each track uses its thumb color at half alpha and borders are transparent, so color
        // alone tells the two states apart.
        Switch(
            checked = isExpense,
            onCheckedChange = onCheckedChange,
            colors = SwitchDefaults.colors(
                checkedThumbColor = MaterialTheme.colorScheme.error,
                checkedTrackColor = MaterialTheme.colorScheme.error.copy(alpha = 0.5f),
                checkedBorderColor = Color.Transparent,
                uncheckedThumbColor = LocalFinPalette.current.success,
                uncheckedTrackColor = LocalFinPalette.current.success.copy(alpha = 0.5f),
                uncheckedBorderColor = Color.Transparent,
            ),
            thumbContent = {
                AnimatedContent(
                    targetState = isExpense,
                    label = "IncomeExpenseSwitch Icon",
                ) { isChecked ->
                    Icon(
                        painter = painterResource(id = if (isChecked) R.drawable.outline_arrow_downward_24 else R.drawable.outline_arrow_upward_24),
                        contentDescription = "IncomeExpenseSwitch Icon",
                        modifier = Modifier.size(12.dp)
                    )
                }
            }
        )
    }

}
