/*
 * Shows a form for a new transaction and saves it when the floating Save button is pressed. The
 * form's values and its validity reach this screen through callbacks and are kept in remembered
 * state. A save runs in a coroutine: it stores the transaction row, copies each attached image and
 * links it to that row, then calls onDone. If any step throws, the row is removed, a snackbar
 * reports the failure and saving is allowed again. Nothing is shown while no user is selected.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Save
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.ui.composables.TransactionForm
import com.nortatro.expensetracker.ui.composables.TransactionFormData
import com.nortatro.expensetracker.util.AssetManager
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.launch

@Composable
fun AddTransactionScreen(onDone: () -> Unit) {
    // Holds the current form values. Each edit replaces the whole object through onUpdateData, and
    // the save reads it once when it starts.
    val transactionFormData = remember { mutableStateOf(TransactionFormData()) }
    // Starts false and changes only when TransactionForm reports its validity, so Save does
    // nothing until the form has said it is valid.
    val valid = remember { mutableStateOf(false) }
    // Stays true after a successful save, so the form cannot be submitted again before onDone
    // leaves the screen.
    val saved = remember { mutableStateOf(false) }

    // The entity built below reads the user id from this same state with a non-null assertion.
    AppState.selectedUser ?: return

    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val appContainer = AppDataContainer(context)
    val transactionsRepository = appContainer.transactionsRepository

    val snackbarHostState = remember { SnackbarHostState() }

    // The lambda reads the form, validity and saved values through their state holders, so it sees
    // current values without listing them as keys.
    val onSave = remember(scope, transactionsRepository, context, onDone) {
        {
            // Only save a valid form, and only once while a save is in progress
            if (valid.value && !saved.value) {
                // Set before the coroutine starts, so a second tap that arrives before the insert
                // is ignored.
                saved.value = true

                scope.launch {
                    var insertedTx: TransactionEntity? = null
                    try {
                        val data = transactionFormData.value
                        // The id is created here so the asset links below can point at the same
                        // row.
                        val transactionId = UUID.randomUUID()

                        // The amount text is parsed by BigDecimal, so "12.50" gives 12.50, while
                        // text that is not a number throws and lands in the catch. Empty label and
                        // description are stored as null, and a missing date becomes the current
                        // time.
                        val entity = TransactionEntity(
                            id = transactionId,
                            amount = BigDecimal(data.amount),
                            isIn = !data.expense,
                            userId = AppState.selectedUser!!.id,
                            categoryId = data.category,
                            label = data.label.takeIf { it.isNotEmpty() },
                            description = data.description.takeIf { it.isNotEmpty() },
                            paymentMethodId = data.paymentMethodId,
                            paymentAccountId = data.paymentAccountId,
                            createdAt = data.date ?: Instant.now(),
                        )

                        transactionsRepository.insertTransaction(entity)
                        // Assigned only after the insert returns, so a failed insert leaves it
                        // null and nothing is deleted.
                        insertedTx = entity

                        // Save assets and create links to the transaction
                        for (uri in data.assets) {
                            // Any image that fails to save stops the loop and leads to the
                            // rollback below.
                            val assetId = AssetManager.saveAssetImage(context, uri)
                            transactionsRepository.insertAsset(transactionId, assetId)
                        }

                        // Reached only after the row and every asset link are stored.
                        onDone()
                    } catch (e: Exception) {
                        // A transaction row already stored is deleted again (its asset links go
                        // with it by cascade), so a retry does not store it twice.
                        insertedTx?.let { transactionsRepository.deleteTransaction(it) }
                        snackbarHostState.showSnackbar("Failed to save transaction")
                        // Clearing the flag lets the user press Save again.
                        saved.value = false
                    }
                }
            }
        }
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { onSave() },
            ) {
                Icon(Icons.Filled.Save, contentDescription = "Save Transaction")
                Spacer(Modifier.size(8.dp))
                Text("Save")
            }
        }
    ) { padding ->
        Column(
            modifier = Modifier.padding(padding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ScreenHeader("Add Transaction")

            LazyColumn {
                item {
                    TransactionForm(
                        transactionFormData.value,
                        onUpdateValidity = { valid.value = it },
                        onUpdateData = { transactionFormData.value = it },
                    )
                }
                // Adds 30 dp of space below the form at the end of the scrolling list.
                item {
                    Spacer(modifier = Modifier.height(30.dp))
                }
            }
        }
    }
}
