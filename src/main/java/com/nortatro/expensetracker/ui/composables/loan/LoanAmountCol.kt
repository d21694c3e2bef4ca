/*
 * Builds the right-aligned end column of a loan row, with the amount on top and a status line
 * below. A zero remaining amount shows "Paid" and a set rejectedDate shows "Cancelled". Otherwise
 * a due-date line appears only when expectedDate is present.
 */
package com.nortatro.expensetracker.ui.composables.loan

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.loan.LoanDetail
import com.nortatro.expensetracker.ui.composables.AmountChange
import java.math.BigDecimal
import unnamed.LocalFinPalette

@Composable
fun LoanEndCol(loan: LoanDetail, absolute: Boolean = false) {
    // compareTo ignores scale, so an amount of 0.00 counts as paid, while equals would treat 0.00
    // and 0 as different.
    val isCompleted = (loan.amount.compareTo(BigDecimal.ZERO)) == 0
    Column(horizontalAlignment = Alignment.End) {
        LoanAmount(loan.amount, loan.isIn)

        // Paid is checked first, so a zero-amount loan that also has a rejectedDate shows "Paid".
        if (isCompleted || loan.rejectedDate != null)
            Text(if (isCompleted) "Paid" else "Cancelled",
                color = if (isCompleted) LocalFinPalette.current.success else MaterialTheme.colorScheme.error)
        else loan.expectedDate?.let { date ->
            Spacer(Modifier.height(4.dp))
            // The absolute flag is passed through so the row can show either a formatted date or a
            // relative one.
            DueDateText(date, absolute)
        }
    }
}

@Composable
fun LoanAmount(amount: BigDecimal, isIn: Boolean) {
    AmountChange(amount, isIn)
}
