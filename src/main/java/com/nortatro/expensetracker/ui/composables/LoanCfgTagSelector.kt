/*
 * Draws a "Loans" caption over a horizontal, scrollable row of filter chips, one for each
 * LoanTxCfg entry in declaration order, labelled Shown, Hidden or Only Loans. The chip equal to
 * value gets the tertiary fill and its border; the rest are transparent with the outline border.
 * The row holds no selection of its own, so the highlight moves only when the caller passes the
 * new value back.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.util.LoanTxCfg

/**
 * One chip per LoanTxCfg, the one equal to value selected. A click reports that chip's setting
 * through onChange; the caller keeps the value.
 */
@Composable
fun LoanCfgTagSelector(
    value: LoanTxCfg,
    onChange: (LoanTxCfg) -> Unit,
) {
    Column {
        Text(
            "Loans",
            modifier = Modifier.padding(
                horizontal = 12.dp,
            )
        )
        LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // This empty item has no size, but spacedBy still puts 6 dp after it, so the first
            // chip starts 6 dp in from the row's edge.
            item {

            }
            items(LoanTxCfg.entries) { cfg ->
                FilterChip(
                    selected = cfg == value,
                    onClick = { onChange(cfg) },
                    label = {
                        Text(
                            when (cfg) {
                                // The when has no else branch, so a new LoanTxCfg entry will not
                                // compile until it is given a label here.
                                LoanTxCfg.SHOWN -> "Shown"
                                LoanTxCfg.HIDDEN -> "Hidden"
                                LoanTxCfg.ONLY_LOANS -> "Only Loans"
                            }
                        )
                    },
                    colors = FilterChipDefaults.filterChipColors().copy(
                        containerColor = Color.Transparent,
                        selectedContainerColor = MaterialTheme.colorScheme.tertiary,
                        selectedLabelColor = MaterialTheme.colorScheme.onTertiary,
                    ),
                    border = FilterChipDefaults.filterChipBorder(
                        enabled = true,
                        selected = cfg == value,
                        borderColor = MaterialTheme.colorScheme.outline,
                    )
                )
            }
            // Like the leading empty item, this adds a 6 dp gap after the last chip.
            item {

            }
        }
    }
}
