/*
 * Draws the recent transactions section as the content of an animated transition whose state is
 * the loaded flag. Before loading it shows LoadingIcon. After loading it shows either a centered
 * empty message or one row per transaction. Tapping a row stores that transaction in detailTx, the
 * kind of state deleteDetailTransaction reads and then resets to null.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.ui.composables.LoadingIcon
import com.nortatro.expensetracker.ui.composables.transaction.TxListItem

internal class RecentTransactionsContent(
    private val transactions: SnapshotStateList<TransactionEntity>,
    private val detailTx: MutableState<TransactionEntity?>
) : @Composable (AnimatedContentScope, Boolean) -> Unit {

    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        loaded: Boolean
    ) {
        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // loaded is the transition's target state, not a check on the list, so an empty list
            // before the first emission still shows the loading icon.
            if (loaded) {
                if (transactions.isEmpty()) {
                    Text(
                        "No transactions found", modifier = Modifier
                            .padding(16.dp)
                            .fillMaxWidth(),
                        color = MaterialTheme.colorScheme.outline,
                        textAlign = TextAlign.Center,
                        style = MaterialTheme.typography.labelMedium
                    )
                } else {
                    // Reading the snapshot list here makes the column recompose whenever its
                    // contents are replaced.
                    for (tx in transactions) {
                        TxListItem(tx = tx, onTxClick = { detailTx.value = it })
                    }
                }
            } else {
                LoadingIcon(modifier = Modifier.fillMaxWidth())
            }
        }
    }
}
