/*
 * Renders a full-width card that summarises how a loan ended, driven only by the nullable dates on
 * the LoanDetail it receives. A cancellation row, with an optional reason line, appears when
 * rejectedDate is set, and a paid row appears when recoveryDate is set. The card's tint depends on
 * rejectedDate alone, and one content colour is shared by the icons and the texts.
 */
package com.nortatro.expensetracker.ui.composables.loan

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.loan.LoanDetail
import com.nortatro.expensetracker.util.DateFormatter

import unnamed.LocalFinPalette

@Composable
fun LoanStatusCard(
    loan: LoanDetail
) {
    // Success colours for an active or paid loan, error colours once it has been cancelled
    val (containerColor, contentColor) = if (loan.rejectedDate == null) listOf(LocalFinPalette.current.successContainer.copy(alpha = 0.2f), LocalFinPalette.current.success)
        else listOf(MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.2f), MaterialTheme.colorScheme.error)
    // Only the container and content colours are replaced, and the Card passes contentColor down,
    // so the Text rows take it without a colour of their own.
    val cardColors = CardDefaults.elevatedCardColors().copy(containerColor = containerColor, contentColor = contentColor)
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = cardColors
    ) {
        // With neither date set, the card is still drawn, holding nothing but this 8 dp padding.
        Column(
            modifier = Modifier.padding(8.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            if (loan.rejectedDate != null) {
                val reason = loan.rejectedReason
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The tint is set explicitly from contentColor, so the icon always matches the
                    // text colour chosen above.
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.round_close_24),
                        contentDescription = "Loan Cancelled",
                        tint = contentColor
                    )
                    Spacer(modifier = Modifier.width(8.dp))
                    Text(
                        text = "Cancelled at ${DateFormatter.formatDateTime(loan.rejectedDate)}"
                    )
                }

                // A null or empty reason adds no line, so a cancellation can show just its date
                // row.
                if (!reason.isNullOrEmpty()) Text(
                    text = "Reason: $reason"
                )
            }

            // This is checked separately from rejectedDate, so a loan with both dates shows the
            // paid row below the cancellation rows, still in the error colours.
            if (loan.recoveryDate != null) Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.round_verified_24),
                    contentDescription = "Loan Paid",
                    tint = contentColor
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text(
                    text = "Paid at ${DateFormatter.formatDateTime(loan.recoveryDate)}"
                )
            }
        }
    }
}
