/*
 * Shows transactions as a scrolling list grouped by day, with a sticky date header above each
 * day's entries. TxList copies the given transactions into a remembered state list through
 * reloadData, which mixes Long day markers in among the TransactionEntity rows. The LazyColumn
 * then turns each Long into a TxDateSeparator header and each entity into a TxListItem row.
 * TxListItem reads category and payment account names from AppState, and a spacer follows the last
 * row whenever the list has any rows.
 */
package com.nortatro.expensetracker.ui.composables.transaction

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.AmountChange
import com.nortatro.expensetracker.ui.composables.CategoryIcon
import com.nortatro.expensetracker.util.DateFormatter
import com.nortatro.expensetracker.util.InstantUtils
import com.nortatro.expensetracker.util.compareDay
import java.time.Instant

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun TxList(
    txList: List<TransactionEntity>,
    hideCategory: Boolean = false,
    onTxClick: (TransactionEntity) -> Unit = {},
) {
    // Holds Long markers and TransactionEntity rows side by side, told apart by type checks below;
    // it starts empty, so nothing is shown until the effect first runs.
    val data = remember { mutableStateListOf<Any>() }
    // Keyed on a copy of the list, so it rebuilds whenever a transaction is added, removed or
    // changed, and not when the same contents are passed again.
    LaunchedEffect(txList.toList()) {
        reloadData(data, txList)
    }

    LazyColumn {
        // Header keys are the marker value as a string and row keys are transaction ids, so the
        // ids in txList must be unique for the LazyColumn keys to stay distinct.
        data.forEach { expenseOrDate ->
            if (expenseOrDate is Long) stickyHeader(key = "$expenseOrDate") {
                TxDateSeparator(
                    this,
                    Instant.ofEpochMilli(expenseOrDate)
                )
            }
            if (expenseOrDate is TransactionEntity) {
                // The stable id key lets animateItem move a row smoothly when transactions are
                // inserted or removed around it.
                item(key = expenseOrDate.id) {
                    TxListItem(
                        tx = expenseOrDate,
                        hideCategory = hideCategory,
                        onTxClick = onTxClick,
                        modifier = Modifier.animateItem()
                    )
                }
            }
        }

        // Only added when there are rows, so an empty list stays fully empty.
        if (data.isNotEmpty()) item(key = "TxEndBox") {
            Spacer(Modifier.height(64.dp))
        }
    }
}

// Fills data with the transactions, preceded by a local-time day marker whenever the day changes.
private fun reloadData(
    data: MutableList<Any>,
    expenses: List<TransactionEntity>
) {
    // The state list changes in just two steps, a clear and one addAll, instead of once per
    // transaction.
    data.clear()
    val d = ArrayList<Any>()
    // Starts as a far-future instant that no real transaction date falls on, so the first
    // transaction always gets a marker.
    var last = Long.MAX_VALUE
    for (it in expenses) {
        val utc = it.createdAt.toEpochMilli()
        // The converted value is both compared and stored as the marker, so headers group by this
        // value's day rather than the raw UTC one.
        val local = InstantUtils.utcMsToLocal(utc)
        // Compares only with the previous marker, so the input is expected to be ordered by time.
        // For example, entries at 09:00 and 18:00 on one day and 10:00 the next give [09:00
        // marker, tx, tx, 10:00 marker, tx]. The marker carries the first entry's time, not
        // midnight.
        if (!Instant.ofEpochMilli(local).compareDay(Instant.ofEpochMilli(last))) {
            d.add(local)
            last = local
        }
        d.add(it)
    }
    data.addAll(d)
}

@Composable
fun TxListItem(
    tx: TransactionEntity,
    modifier: Modifier = Modifier,
    hideCategory: Boolean = false,
    onTxClick: (TransactionEntity) -> Unit = {}
) {
    val context = LocalContext.current
    // Draws nothing at all for this row until categories have been loaded.
    val categories = AppState.categories ?: return
    val paymentAccounts = AppState.paymentAccounts

    val category = categories.firstOrNull { it.id == tx.categoryId }

    val isLoanTransaction = (tx.loanId != null)
    // Uses the category's stored colour value as a Color, then primary for loan transactions, then
    // outline for anything else.
    val color = category?.let { Color(it.color.toULong()) }
        ?: if (isLoanTransaction) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline


    // Kept as a lambda so the icon is composed only when it is passed as leadingContent. A loan
    // transaction shows the loan icon even when it also has a category.
    val icon = @Composable {
        CategoryIcon(
            if (isLoanTransaction)
                R.drawable.round_request_quote_24
            else
                category?.getIconResource(context),
            color
        )
    }
    val text = tx.label ?: "Unlabelled"

    ListItem(
        headlineContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(text, style = MaterialTheme.typography.bodyMedium)
                // With hideCategory set, both this subtitle and the leading icon are left out. A
                // row with neither a category nor a loan still keeps the spacer but has no
                // subtitle.
                if (!hideCategory) {
                    Spacer(Modifier.height(4.dp))
                    if (category != null)
                        Text(
                            category.name,
                            color = color,
                            style = MaterialTheme.typography.labelMedium
                        )
                    else if (isLoanTransaction)
                        Text(
                            "Loan",
                            color = color,
                            style = MaterialTheme.typography.labelMedium
                        )
                }
            }
        },
        modifier = modifier.clickable { onTxClick(tx) },
        leadingContent = if (!hideCategory) icon else null,
        trailingContent = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.End
            ) {
                // Null when the transaction has no account, which drops both the name and the
                // bullet. "Unknown" is used when the id matches no loaded account.
                val paymentAcc = if (tx.paymentAccountId != null) paymentAccounts
                    .firstOrNull { it.id == tx.paymentAccountId }
                    ?.name ?: "Unknown"
                else null
                AmountChange(tx.amount, tx.isIn)
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    paymentAcc?.let {
                        Text(
                            it,
                            style = MaterialTheme.typography.labelSmall
                        )
                        Text(
                            " • ",
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                    Text(
                        DateFormatter.formatTime(tx.createdAt),
                        style = MaterialTheme.typography.labelSmall
                    )
                }
            }
        },
        colors = ListItemDefaults.colors(
            containerColor = Color.Transparent,
        )
    )
}

@Composable
private fun TxDateSeparator(scope: LazyItemScope, instant: Instant) {
    val style = MaterialTheme.typography.bodySmall
    val color = MaterialTheme.colorScheme.onSurface
    val padding = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
    // The LazyItemScope is passed in so this header can animate its position like the rows do.
    Surface(
        modifier = scope.run { Modifier.animateItem() },
        tonalElevation = 2.dp
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                DateFormatter.formatDay(instant).uppercase(),
                modifier = padding,
                color = color,
                style = style
            )
            // The weighted spacer pushes the month text to the right edge, while the upper-case
            // day stays on the left.
            Spacer(Modifier.weight(1f))
            Text(
                DateFormatter.formatMonth(instant),
                modifier = padding,
                color = color,
                style = style
            )
        }
    }
}
