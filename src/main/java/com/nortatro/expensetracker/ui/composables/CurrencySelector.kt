/*
 * Shows a modal bottom sheet where the user picks a currency from Currency.all or clears the
 * choice, with a search query that narrows the list. The query lives in local remembered state,
 * and each edit recomposes both the clear button and the filtered list. The "None" row is shown
 * only while the query is empty. Every tap calls onCurrencySelected first and then
 * onDismissRequest, so the caller has the value before it is asked to hide the sheet.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.util.Currency

/**
 * A null currency means nothing is selected, so no currency row shows a check. With the default
 * no-op onDismissRequest, the sheet stays open after a pick unless the caller removes it inside
 * onCurrencySelected.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CurrencySelectorBottomSheet(
    currency: Currency? = null,
    onCurrencySelected: (Currency?) -> Unit,
    onDismissRequest: () -> Unit = {},
) {
    val currencies = Currency.all
    // Uses remember rather than rememberSaveable, so the query survives recomposition but starts
    // empty again if the sheet is recreated.
    var search by remember { mutableStateOf("") }

    // skipPartiallyExpanded = true opens the sheet straight to full height, skipping the
    // half-height stop.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        // The header column and the LazyColumn are separate children of the sheet, so the title
        // and search field stay in place while only the list scrolls.
        Column {
            Text(
                text = "Select Currency",
                modifier = Modifier.padding(16.dp),
                style = MaterialTheme.typography.headlineSmall
            )
            OutlinedTextField(
                value = search,
                onValueChange = { search = it },
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                placeholder = { Text("Search") },
                trailingIcon = {
                    AnimatedVisibility(search.isNotEmpty()) {
                        // Resetting the query to "" also brings back the None row and the
                        // unfiltered list.
                        IconButton(onClick = { search = "" }) {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = null
                            )
                        }
                    }
                }
            )
            Spacer(Modifier.height(16.dp))
            HorizontalDivider()
        }

        LazyColumn(modifier = Modifier.fillMaxHeight()) {
            // "No currency" option, only offered while not searching
            item {
                // The item slot stays in the list even when the row is hidden, and only its
                // content animates in and out as the query changes.
                AnimatedVisibility(search.isEmpty()) {
                    ListItem(
                        headlineContent = { Text("None") },
                        modifier = Modifier.clickable {
                            // Passing null clears the caller's currency.
                            onCurrencySelected(null)
                            onDismissRequest()
                        },
                        leadingContent = {
                            Icon(
                                imageVector = Icons.Default.Close,
                                contentDescription = null
                            )
                        },
                        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
                    )
                }
            }

            // Matches the query against label, symbol and code, ignoring case
            items(
                currencies.filter {
                    // The filter runs again on every recomposition. An empty query matches every
                    // entry, because contains("") is true. A query of "us" keeps any currency
                    // whose label, symbol or name contains "us" in any letter case.
                    it.label.contains(search, ignoreCase = true) ||
                        it.symbol.contains(search, ignoreCase = true) ||
                        it.name.contains(search, ignoreCase = true)
                }
            ) { c ->
                ListItem(
                    headlineContent = {
                        Text(
                            text = c.label,
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    },
                    modifier = Modifier.clickable {
                        onCurrencySelected(c)
                        onDismissRequest()
                    },
                    supportingContent = {
                        Text(
                            text = c.name,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    },
                    leadingContent = {
                        SelectableAccountIcon(
                            emoji = c.symbol,
                            isSelected = currency == c,
                        )
                    },
                    trailingContent = {
                        if (currency == c) {
                            // The selected row is found by == against the currency parameter, the
                            // same test that sets isSelected on the leading icon, so the check
                            // mark and the highlighted icon always appear on the same row.
                            Icon(
                                imageVector = Icons.Default.Check,
                                contentDescription = null
                            )
                        }
                    },
                    colors = ListItemDefaults.colors(containerColor = Color.Transparent)
                )
            }
        }
    }
}
