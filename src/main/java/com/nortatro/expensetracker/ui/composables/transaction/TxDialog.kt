/*
 * Shows one transaction's details in a bottom sheet and lets the user edit or delete it, or jump
 * to its loan. TxDetailDialog reads categories, payment methods and payment accounts from
 * AppState, and loads the transaction's image assets and its loan's cancelled flag from the
 * repositories in an effect keyed on the transaction. Deleting is a two-step path: the delete icon
 * sets a local flag that shows TxDeleteDialog, whose confirm button calls handleDelete.
 * handleDelete and TxDeleteDialog share a saving state that blocks repeat deletes, and
 * handleDelete calls onDelete only after the repository delete finishes.
 */
package com.nortatro.expensetracker.ui.composables.transaction

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.AmountChange
import com.nortatro.expensetracker.ui.composables.CategoryIconWithText
import com.nortatro.expensetracker.ui.composables.OpenableImageCardView
import com.nortatro.expensetracker.util.AssetManager
import com.nortatro.expensetracker.util.DateFormatter
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

/**
 * Draws nothing when tx is null or AppState.categories is null. When allowLoanTxManagement is
 * false, a loan transaction gets only a "Go to loan" button instead of edit and delete.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun TxDetailDialog(
    tx: TransactionEntity?,
    onEdit: () -> Unit,
    onDismiss: () -> Unit,
    onDelete: () -> Unit,
    onGoToLoan: () -> Unit = {},
    allowLoanTxManagement: Boolean = false,
) {
    if (tx == null) return
    val categories = AppState.categories ?: return
    // Null when no category has the transaction's categoryId, and the icon, colour and title below
    // then fall back to loan or "No Category" values.
    val category = categories.find { it.id == tx.categoryId }

    val context = LocalContext.current

    val assets = remember { mutableStateListOf<Asset>() }
    val isCancelledLoan = remember { mutableStateOf(false) }
    var deleteDialog by remember { mutableStateOf(false) }

    val container = AppDataContainer(context)

    // Keyed on tx, so it runs again only when a different transaction is passed. It takes just the
    // first emission of the asset stream, so later changes to the assets do not show until the key
    // changes. A stream that completes without emitting leaves the list empty.
    LaunchedEffect(tx) {
        val txAssets = container.transactionsRepository.getTransactionAssetsStream(tx.id).firstOrNull()
        assets.apply {
            clear()
            addAll(txAssets ?: emptyList())
        }

        // Only loan transactions query the cancelled flag. For any other transaction it keeps its
        // false default, so edit and delete stay visible.
        tx.loanId?.let {
            isCancelledLoan.value = container.loanRepository.getIsLoanCancelled(it)
        }
    }

    // The sheet opens straight to full height, with no half-expanded stop.
    val modalBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    ModalBottomSheet(onDismissRequest = onDismiss, sheetState = modalBottomSheetState) {
        val paymentMethods = AppState.paymentMethods;
        val paymentAccounts = AppState.paymentAccounts;

        Column() {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier
                    .padding(horizontal = 16.dp)
            ) {
                val isLoan = tx.loanId != null

                // A loan transaction always shows the loan icon, even if it also has a category.
                // Otherwise the icon is the category's, or null when there is no category.
                val txIcon = if (isLoan) R.drawable.round_request_quote_24
                else category?.getIconResource(context)

                // The stored category colour is passed as a ULong to Color, which reads it as a
                // packed colour value. Without a category, loans use the primary colour and other
                // transactions the outline colour.
                val iconColor =
                    category?.color?.let { Color(it.toULong()) } ?: (if (isLoan) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outline)

                // Built only when paymentAccountId is set. For example, account "Checking" with
                // method "Card" gives "Checking - Card". An account id that no account matches
                // gives "Unknown", and the method is then not appended even if it was found.
                val account =
                    if (tx.paymentAccountId != null) {
                        val account = paymentAccounts.find { it.id == tx.paymentAccountId }
                        val method = paymentMethods.find { it.id == tx.paymentMethodId }
                        var fullAccount = account?.name ?: "Unknown"
                        if (method != null && account != null) {
                            fullAccount += " - ${method.name}"
                        }
                        fullAccount
                    } else null

                // A category name takes precedence over the "Loan" title when both apply.
                CategoryIconWithText(
                    icon = txIcon,
                    color = iconColor,
                    text = category?.name ?: if (isLoan) "Loan" else "No Category"
                )
                Spacer(modifier = Modifier.weight(1f))

                Column(horizontalAlignment = Alignment.End) {
                    AmountChange(amount = tx.amount, isIncome = tx.isIn)
                    if (account != null) {
                        Spacer(modifier = Modifier.height(4.dp))
                        Text(
                            text = account,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
            }

            HorizontalDivider(modifier = Modifier.padding(vertical = 12.dp))

            Column(modifier = Modifier.defaultMinSize(minHeight = 200.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier.padding(horizontal = 16.dp)
                ) {
                    Text(
                        tx.label ?: "Unlabelled",
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                    Spacer(modifier = Modifier.weight(1f))
                    Text(
                        DateFormatter.formatDateTime(tx.createdAt),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onBackground
                    )
                }
                // A null or empty description adds neither the text nor its 8dp spacer.
                tx.description?.let {
                    if (it.isNotEmpty()) {
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            it,
                            modifier = Modifier.padding(horizontal = 16.dp),
                            style = MaterialTheme.typography.bodyMedium
                        )
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                if (assets.isNotEmpty()) {
                    Spacer(modifier = Modifier.height(4.dp))

                    // The 8dp spacer items at each end plus the 8dp item spacing give a 16dp
                    // inset, matching the 16dp horizontal padding of the text rows.
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        item {
                            Spacer(modifier = Modifier.width(8.dp))
                        }

                        items(assets) {
                            // Asset paths are stored relative to the app's private files
                            // directory.
                            OpenableImageCardView(File(context.filesDir, it.filePath))
                        }

                        item {
                            Spacer(modifier = Modifier.width(8.dp))
                        }
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // There are three outcomes here. A loan transaction with management off gets only
                // navigation. A transaction whose loan is cancelled gets an explanatory notice.
                // Every other transaction gets delete and edit.
                if (tx.loanId != null && !allowLoanTxManagement) {
                    Button(
                        onClick = onGoToLoan,
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                            .fillMaxWidth()
                    ) {
                        Text(text = "Go to loan")
                    }
                } else {
                    Row(
                        verticalAlignment = Alignment.Top,
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        modifier = Modifier
                            .padding(horizontal = 16.dp)
                    ) {
                        if (!isCancelledLoan.value) {
                            IconButton(onClick = {
                                deleteDialog = true
                            }) {
                                Icon(
                                    ImageVector.vectorResource(R.drawable.round_delete_forever_24),
                                    contentDescription = "Delete Transaction"
                                )
                            }

                            Button(onClick = { onEdit() }, modifier = Modifier.weight(1f)) {
                                Text(
                                    text = "Edit Transaction"
                                )
                            }
                        } else {
                            Surface(
                                modifier = Modifier.weight(1f),
                                shape = MaterialTheme.shapes.medium,
                                tonalElevation = 4.dp
                            ) {
                                Text(
                                    text = "This transaction belongs to a cancelled loan. To manage it, go back to the loan details.",
                                    modifier = Modifier.padding(16.dp),
                                    style = MaterialTheme.typography.bodyMedium
                                )
                            }
                        }
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))
            }
        }
    }

    // The confirm dialog sits outside the sheet. A confirmed delete runs the caller's onDelete
    // first and then clears the flag that shows this dialog.
    if (deleteDialog) {
        TxDeleteDialog(
            tx,
            { deleteDialog = false },
            onDelete = {
                onDelete()
                deleteDialog = false
            })
    }
}

/**
 * Confirmation dialog for deleting tx. The confirm button stays disabled while saving is true, and
 * dismissing does nothing beyond calling onDismiss.
 */
@Composable
private fun TxDeleteDialog(tx: TransactionEntity,
                           onDismiss: () -> Unit,
                           onDelete: () -> Unit) {
    // Shared with handleDelete, which sets it to true for the whole asset-and-transaction delete.
    val saving = remember { mutableStateOf(false) }

    val context = LocalContext.current;

    val dataContainer = AppDataContainer(context)
    // The scope belongs to this dialog's composition, so a delete still running is cancelled if
    // the dialog leaves composition.
    val coroutineScope = rememberCoroutineScope()

    AlertDialog(title = {
        Text("Delete Transaction")
    }, text = {
        Text("Are you sure you want to delete \"${tx.label ?: "Unlabelled"}\"?")
    }, confirmButton = {
        Button(enabled = !saving.value, onClick = {
            handleDelete(dataContainer, saving, coroutineScope, tx, onDelete, context)
        }, colors = ButtonDefaults.buttonColors().copy(
            containerColor = MaterialTheme.colorScheme.errorContainer,
            contentColor = MaterialTheme.colorScheme.onErrorContainer
        )
        ) {
            Text("Delete Transaction")
        }
    }, dismissButton = {
        Button(onClick = onDismiss) {
            Text("Cancel")
        }
    }, onDismissRequest = onDismiss)
}

// Removes the transaction's stored asset images before deleting the transaction itself.
private fun handleDelete(dataContainer: AppDataContainer,
                         saving: MutableState<Boolean>,
                         coroutineScope: CoroutineScope,
                         tx: TransactionEntity,
                         onDelete: () -> Unit,
                         context: Context) {
    val repo = dataContainer.transactionsRepository
    // Ignores a second tap made before the disabled state has recomposed, so the delete cannot be
    // launched twice.
    if (saving.value) return

    saving.value = true
    coroutineScope.launch {
        // Takes only the first emission of the asset stream. If it yields null, no images are
        // removed, but the transaction is still deleted.
        repo.getTransactionAssetsStream(tx.id).firstOrNull()?.forEach { asset ->
            AssetManager.removeAssetImage(context, asset.id)
        }

        repo.deleteTransaction(tx)

        // Saving is reset before onDelete runs, so the caller sees the dialog in its idle state.
        saving.value = false
        onDelete()
    }
}
