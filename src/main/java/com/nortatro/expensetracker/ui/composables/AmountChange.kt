/*
 * Renders a money amount as bold formatted text, coloured by direction: the outline colour for
 * zero, the palette's success colour for income and the error colour otherwise. Unless hideIcon is
 * set, non-zero amounts get an arrow icon after the text, tinted the same colour.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.util.Formatter

import java.math.BigDecimal

import unnamed.LocalFinPalette

@Composable
fun AmountChange(amount: BigDecimal, isIncome: Boolean, hideIcon: Boolean = false) {
    // compareTo ignores scale, so 0.00 also counts as zero, while equals would treat 0.00 and 0 as
    // different.
    val isNeutral = amount.compareTo(BigDecimal.ZERO) == 0
    // The zero check comes first, so a zero income still gets the outline colour.
    val color = when {
        isNeutral -> MaterialTheme.colorScheme.outline
        isIncome -> LocalFinPalette.current.success
        else -> MaterialTheme.colorScheme.error
    }

    Row(
        verticalAlignment = Alignment.CenterVertically
    ) {
        val textStyle = MaterialTheme.typography.bodyLarge
        Text(
            text = Formatter.formatAmount(amount),
            color = color,
            fontWeight = FontWeight.Bold,
            style = textStyle
        )

        // Zero amounts never show an arrow, which matches their neutral colour.
        if (!hideIcon && !isNeutral) {
            Spacer(Modifier.width(2.dp))
            // The icon size follows the text: a 16sp style gives 16 × 1.25 = 20dp.
            Icon(
                ImageVector.vectorResource(if (isIncome) R.drawable.rounded_arrow_inward_24 else R.drawable.rounded_arrow_outward_24),
                contentDescription = "Transaction type",
                modifier = Modifier.size(textStyle.fontSize.value.dp * 1.25f),
                tint = color
            )
        }
    }
}
