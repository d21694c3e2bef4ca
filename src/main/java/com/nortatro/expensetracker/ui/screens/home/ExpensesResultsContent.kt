/*
 * Shows the result count and a Reset action above the transaction list while the showing flag is
 * true. Reset writes a fresh value into the shared filter state, so every reader of that state
 * sees the cleared criteria. The count reads the snapshot list's size, so it follows each addition
 * and removal.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.classes.TxFilter
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.util.LoanTxCfg

/**
 * Clears every criterion. The loan setting goes back to the stored preference, and to HIDDEN while
 * that preference has not loaded.
 */
internal fun resetFilter(filter: MutableState<TxFilter>, loansShownPref: MutableState<Boolean?>) {
    // Copying from a fresh TxFilter() drops every field of the old filter, leaving the preference
    // to decide only loanCfg: true maps to SHOWN, and false maps to HIDDEN.
    filter.value = TxFilter().copy(
        loanCfg = loansShownPref.value?.let { if (it) LoanTxCfg.SHOWN else LoanTxCfg.HIDDEN } ?: LoanTxCfg.HIDDEN
    )
}

class ExpensesResultsContent(val expenses: SnapshotStateList<TransactionEntity>,
                             val filter: MutableState<TxFilter>,
                             val loansShownPref: MutableState<Boolean?>) {
    @Composable
    fun AnimatedContentScope.Content(showing: Boolean) {
        // When showing is false nothing is emitted, so the row takes no space.
        if (showing) {
            Row(
                modifier = Modifier.padding(horizontal = 16.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment  = Alignment.CenterVertically
            ) {
                Text(
                    "${expenses.size} Results",
                    style = MaterialTheme.typography.bodySmall
                )
                // The weighted spacer takes the leftover width and pushes the Reset button to the
                // row's end.
                Spacer(
                    modifier = Modifier.weight(1f)
                )
                TextButton(
                    onClick = {
                        resetFilter(filter, loansShownPref)
                    },
                    content = {
                        Text(
                            "Reset",
                            color = MaterialTheme.colorScheme.primary
                        )
                    }
                )
            }
        }
    }
}
