/*
 * Shows one loan taken from AppState.editingLoan in two tabs, details and payment history, and
 * lets the user repay, cancel or reactivate, edit or delete it. LoanDetailScreen loads the loan's
 * assets and contact in a LaunchedEffect. It keeps a DialogState that the floating button and
 * LoanManageMenu set, and passes it to LoanDetailDialogs, which shows the matching AlertDialog and
 * writes through the loan and transaction repositories. Results come back through callbacks that
 * put a recalculated or rejected LoanDetail into AppState.editingLoan, while deleting the loan
 * navigates back and then clears it. LoanTxList lists the loan's transactions and sends edit and
 * delete of a single one back to the screen.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Edit
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanDetail
import com.nortatro.expensetracker.data.loan.LoanPaymentTx
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.AmountInputField
import com.nortatro.expensetracker.ui.composables.PagerTab
import com.nortatro.expensetracker.ui.composables.PagerTabs
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.ui.composables.transaction.TxDetailDialog
import com.nortatro.expensetracker.ui.composables.transaction.TxList
import com.nortatro.expensetracker.util.toCleanString
import java.math.BigDecimal
import java.math.RoundingMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

@Composable
fun LoanDetailScreen(navigate: (String) -> Unit, goBack: () -> Unit) {
    // With no loan chosen in the shared state the screen emits nothing at all, not even the
    // scaffold or dialogs.
    val loan = AppState.editingLoan ?: return

    // Drives which dialog LoanDetailDialogs shows; NONE means no dialog. The repay button and the
    // menu set it, and the dialog callbacks reset it.
    val dialogState = remember { mutableStateOf(DialogState.NONE) }

    // For assets
    val context = LocalContext.current
    // Coroutines launched here, such as the deletion of a payment, are tied to this composition
    // and are cancelled if the screen leaves it.
    val cScope = rememberCoroutineScope()
    val contact = remember { mutableStateOf<ClientEntity?>(null) }
    val assets = remember { mutableStateListOf<Asset>() }
    // The contact, transaction and loan repositories below all come from this one container built
    // from the current context.
    val dataContainer = AppDataContainer(LocalContext.current)
    val contactRepo = dataContainer.clientRepository
    val txRepo = dataContainer.transactionsRepository
    val loanRepo = dataContainer.loanRepository
    // Reruns whenever the loan value changes, for example after a repayment replaces it. The asset
    // list is cleared first so assets of the old transaction set do not stay alongside the new
    // ones. Only the first emission of the asset stream is taken. When clientId is null the lookup
    // is skipped and contact keeps its previous value.
    LaunchedEffect(key1 = loan) {
        assets.clear()
        assets.addAll(
            txRepo.getTransactionsAssetsStream(loan.transactionEntities.map { it.id }).first()
        )
        if (loan.clientId != null) {
            contact.value = contactRepo.getClientById(loan.clientId).firstOrNull()
        }
    }


    val isIn = loan.isIn
    // compareTo is used rather than equals because BigDecimal equality also compares scale: 0.00
    // equals ZERO under compareTo but not under equals.
    val isDone = loan.amount.compareTo(BigDecimal.ZERO) == 0
    // A loan counts as resolved once it has either a recovery date or a rejection date; resolved
    // loans get no repay button.
    val isResolved = loan.recoveryDate != null || loan.rejectedDate != null

    val tabs = listOf(
        PagerTab("Details"),
        PagerTab("Payment History"),
    )

    Scaffold(
        floatingActionButton = {
            if (!isResolved) {
                // Opens the repayment dialog by switching the dialog state to ACCEPT.
                ExtendedFloatingActionButton(
                    onClick = {
                        dialogState.value = DialogState.ACCEPT
                    }
                ) {
                    Icon(
                        painterResource(id = R.drawable.round_done_24),
                        null,
                        modifier = Modifier.size(LoanCardComposable.chipIconSize)
                    )
                    Text(text = "Repay")
                }
            }
        }
    ) {
        Column(modifier = Modifier.padding(it)) {
            // Loans without a label are titled "Unlabelled Loan".
            ScreenHeader(title = loan.label ?: "Unlabelled Loan") {

                // Edit / Delete
                LoanManageMenu(
                    detail = loan,
                    onEdit = {
                        navigate.invoke(appRoutes.editLoan.id)
                    },
                    onDelete = {
                        dialogState.value = DialogState.DELETE
                    },
                    onCancel = {
                        dialogState.value = DialogState.REJECT
                    }
                )
            }

            // Page index 0 is the details card and index 1 is the payment history, in the order of
            // the tabs list.
            PagerTabs(tabs = tabs) { index, page ->
                when (index) {
                    0 -> {

                        val columnModifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 12.dp)
                            .padding(top = 12.dp, bottom = 48.dp)
                        LoanCardSnippet(
                            loan = loan,
                            mainColumnModifier = columnModifier,
                            isDetails = true
                        ) {
                            // The branches are checked in order, so a settled loan that also has a
                            // recovery date gets 18.dp, not 82.dp. Only a zero amount with neither
                            // date set reaches 82.dp; every other open loan gets 74.dp.
                            Spacer(
                                modifier = Modifier.height(
                                    when {
                                        isResolved -> 18.dp
                                        isDone -> 82.dp
                                        else -> 74.dp
                                    }
                                )
                            )

                            ElevatedCard(
                                modifier = Modifier
                                    .padding(horizontal = 12.dp, vertical = 8.dp)
                                    .fillMaxWidth(),
                                colors = CardDefaults.elevatedCardColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceVariant.copy(
                                        alpha = 0.5f
                                    )
                                )
                            ) {
                                // Shows the single transaction built from the loan as a large,
                                // contained entry, with the loan-state display turned off.
                                TransactionSnippet(
                                    entity = loan.extractSingleAmountTransaction(),
                                    isBig = true,
                                    isContained = true,
                                    modifier = Modifier.padding(8.dp),
                                    isLoanState = false
                                )
                            }

                            Column(modifier = Modifier.padding(horizontal = 12.dp)) {

                                // Assets
                                Assets(assets)

                                // Loan (Receiver)
                                AnimatedVisibility(contact.value != null) {
                                    LoanSender(entity = contact.value!!, isIn) {
                                        // The client screen shows the client chosen in the shared state.
                                        AppState.clientDetail = contact.value
                                        navigate.invoke(appRoutes.clientDetail.id)
                                    }
                                }

                                // The cancellation banner appears only for rejected loans and
                                // shows the stored rejection date.
                                if (loan.rejectedDate != null) {
                                    HorizontalDivider(modifier = Modifier.padding(top = 12.dp))
                                    LoanResolutionBanner(
                                        title = "Cancelled Loan Date",
                                        loan.rejectedDate
                                    )
                                }


                            }
                        }

                    }

                    // Editing a payment stores it in the shared state before navigating, the same
                    // way the contact row hands over the client.
                    1 -> {
                        // List of Repayment History
                        LoanTxList(
                            detail = loan,
                            onEdit = { tx ->
                                AppState.editingTx = tx
                                navigate(appRoutes.editTx.id)
                            },
                            onDelete = { tx ->
                                cScope.launch {
                                    // Runs first, inside the launched coroutine, and the rebuild
                                    // below starts only after it returns. The rebuild uses the
                                    // loan captured when this lambda was created.
                                    txRepo.deleteTransaction(tx)
                                    // The shown loan is rebuilt without the deleted transaction.
                                    AppState.editingLoan = loan.recalculateWith(loan.transactionEntities - tx)
                                }
                            }
                        )
                    }
                }
            }

        }
    }

    // Placed outside the Scaffold so the AlertDialog is composed whatever tab is showing.
    LoanDetailDialogs(
        detail = loan,
        onSave = { newLoan, _ ->
            AppState.editingLoan = newLoan
            dialogState.value = DialogState.NONE
        },
        onDelete = {
            goBack.invoke()
            AppState.clearEditingLoan()
        },
        onCancel = {
            AppState.editingLoan = it
            dialogState.value = DialogState.NONE
        },
        onDismiss = {
            dialogState.value = DialogState.NONE
        },
        state = dialogState.value
    )


}

@Composable
private fun LoanTxList(detail: LoanDetail, onEdit: (TransactionEntity) -> Unit, onDelete: (TransactionEntity) -> Unit) {
    // Holds the transaction the user tapped; the detail dialog is shown exactly while it is
    // non-null.
    val txToShow = remember { mutableStateOf<TransactionEntity?>(null) }
    TxList(txList = detail.transactionEntities, true) {
        txToShow.value = it
    }

    txToShow.value?.let {
        TxDetailDialog(
            tx = it,
            onEdit = {
                val tx = txToShow.value
                if (tx != null) {
                    // Cleared before the callback so the dialog closes even though the callback
                    // navigates away or launches a deletion.
                    txToShow.value = null
                    onEdit.invoke(tx)
                }
            }, onDismiss = { txToShow.value = null },
            onDelete = {
                val tx = txToShow.value
                if (tx != null) {
                    // The tapped transaction is captured in tx before the field is cleared, so
                    // onDelete still receives it.
                    txToShow.value = null
                    onDelete.invoke(tx)
                }
            },
            allowLoanTxManagement = true
        )
    }
}

@Composable
private fun LoanManageMenu(
    detail: LoanDetail,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onCancel: () -> Unit
) {
    // Local open flag; every item's click closes the menu before invoking its callback.
    val isOpen = remember { mutableStateOf(false) }
    val isCancelled = detail.rejectedDate != null
    val isPaid = detail.amount.compareTo(BigDecimal.ZERO) == 0

    IconButton(onClick = { isOpen.value = true }) {
        Icon(imageVector = Icons.Rounded.MoreVert, contentDescription = "Menu")
    }
    DropdownMenu(expanded = isOpen.value, onDismissRequest = { isOpen.value = false }) {

        // Editing is disabled for cancelled loans.
        DropdownMenuItem(
            text = {
                Text(text = "Edit")
            },
            onClick = {
                isOpen.value = false
                onEdit.invoke()
            },
            leadingIcon = {
                Icon(
                    imageVector = Icons.Rounded.Edit,
                    contentDescription = null
                )
            },
            enabled = !isCancelled
        )


        // Both labels call onCancel, which the screen maps to the REJECT dialog, so reactivating
        // goes through the same dialog and rejectLoan call as cancelling. The item is disabled
        // once the remaining amount is zero.
        val cancelLabel = if (!isCancelled) "Cancel Loan" else "Reactivate Loan"
        DropdownMenuItem(
            text = {
                Text(text = cancelLabel)
            },
            onClick = {
                isOpen.value = false
                onCancel.invoke()
            },
            leadingIcon = {
                Icon(
                    painterResource(
                        id =
                        if (!isCancelled) R.drawable.round_close_24
                        else R.drawable.round_settings_backup_restore_24
                    ),
                    contentDescription = null
                )
            },
            enabled = !isPaid
        )


        // Delete is never disabled and is drawn in the theme's error color.
        DropdownMenuItem(
            text = {
                Text(text = "Delete")
            },
            onClick = {
                isOpen.value = false
                onDelete.invoke()
            },
            leadingIcon = {
                Icon(
                    imageVector =
                    Icons.Rounded.Delete,
                    contentDescription = null
                )
            },
            colors = MenuDefaults.itemColors().copy(
                textColor = MaterialTheme.colorScheme.error,
                leadingIconColor = MaterialTheme.colorScheme.error
            )
        )
    }
}

@Composable
private fun LoanDetailDialogs(
    detail: LoanDetail,
    onSave: (LoanDetail, BigDecimal) -> Unit,
    onDelete: () -> Unit,
    onCancel: (LoanDetail) -> Unit,
    onDismiss: () -> Unit,
    state: DialogState
) {
    // Without a selected user no dialog of any kind is shown, since the repayment transaction
    // needs the user's id.
    val self = AppState.selectedUser ?: return
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val container = AppDataContainer(context)
    val loanRepo = container.loanRepository
    val txRepo = container.transactionsRepository

    // When the state is NONE this whole block leaves composition, so the remembered text and
    // validity flag inside it are discarded. Reopening a dialog therefore starts with an empty
    // field.
    if (state != DialogState.NONE) {
        val title = when (state) {
            DialogState.DELETE -> "Delete Loan"
            DialogState.ACCEPT -> "Loan Repayment"
            DialogState.REJECT -> "Cancel Loan"
            else -> ""
        }

        val message = when (state) {
            DialogState.DELETE -> "Are you sure you want to delete this loan?"
            // Repayment shows no message; the empty string is skipped below and only the amount
            // field appears.
            DialogState.ACCEPT -> ""
            DialogState.REJECT -> "Are you sure you want to cancel this loan?"
            else -> ""
        }

        val confirmText = when (state) {
            DialogState.DELETE -> "Delete"
            DialogState.ACCEPT -> "Repay"
            DialogState.REJECT -> "Cancel Loan"
            else -> ""
        }

        val enteredText = remember { mutableStateOf("") }

        // Picks the confirm handler for the current state. Each handler launches its repository
        // work in the dialog's coroutine scope and reports through the matching callback.
        val action: () -> Unit = when (state) {
            DialogState.DELETE -> {
                {
                    scope.launch {
                        // The loan row is deleted before onDelete navigates away.
                        loanRepo.deleteLoan(detail.toLoan())
                        onDelete.invoke()
                    }
                }
            }

            DialogState.ACCEPT -> {
                {
                    // Parsed before the coroutine starts, and text that is not a number throws
                    // NumberFormatException. The confirm button relies on disableAction, which
                    // AmountInputField sets from its validity.
                    val newAmount = BigDecimal(enteredText.value)
                    scope.launch {
                        // isTaken follows the loan's direction, so the payment flows back the
                        // other way.
                        val paymentTx = LoanPaymentTx(
                            loanId = detail.loanId,
                            userId = self.id,
                            amount = newAmount,
                            isTaken = detail.isIn
                        ).toEntity()
                        // The payment is inserted first. The recalculated detail and the paid
                        // amount are handed to onSave only after the insert returns.
                        txRepo.insertTransaction(paymentTx)
                        // Rebuilt from its transactions with the payment, so the loan holds what
                        // remains, and its recovery date once nothing does.
                        val newDetail = detail.recalculateWith(detail.transactionEntities + paymentTx)
                        onSave.invoke(newDetail, newAmount)
                    }
                }
            }

            DialogState.REJECT -> {
                {
                    scope.launch {
                        // The entered text is passed as the reason. A null result saves nothing
                        // and calls nothing, so the dialog stays open.
                        val newLoan = detail.rejectLoan(enteredText.value)
                        if (newLoan != null) {
                            loanRepo.updateLoan(newLoan.toLoan())
                            onCancel.invoke(newLoan)
                        }
                    }
                }
            }

            else -> {
                {}
            }
        }

        // Set from the amount field's validity report. It gates the confirm button only in the
        // ACCEPT state.
        val disableAction = remember { mutableStateOf(false) }

        // Destructive confirms, delete and cancel, use the error color and repayment uses the
        // primary color.
        val confirmIsError = (state == DialogState.DELETE || state == DialogState.REJECT)
        val textColor = if (confirmIsError) MaterialTheme.colorScheme.error
        else MaterialTheme.colorScheme.primary

        AlertDialog(
            onDismissRequest = onDismiss,
            confirmButton = {
                TextButton(
                    onClick = action,
                    enabled = !(state == DialogState.ACCEPT && disableAction.value),
                    colors = ButtonDefaults.textButtonColors().copy(contentColor = textColor)
                ) {
                    Text(text = confirmText)
                }
            },
            dismissButton = {
                TextButton(onClick = onDismiss) {
                    Text(text = "Cancel")
                }
            },
            title = {
                Text(title)
            },
            text = {
                Column {
                    if (message.isNotEmpty())
                        Text(message)

                    if (state == DialogState.REJECT) {
                        OutlinedTextField(
                            value = enteredText.value,
                            onValueChange = { enteredText.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            enabled = true,
                            label = { Text(text = "Reason") }
                        )
                    }

                    if (state == DialogState.ACCEPT) {
                        // Offers a quarter, a half, three quarters and all of the remaining
                        // amount, rounded to three decimals with half-even. For an amount of 100
                        // the chips are 25.000, 50.000, 75.000 and 100.000. The factor is built
                        // from the float's string form, so 1/4 becomes BigDecimal("0.25") rather
                        // than a binary fraction.
                        val newPartSuggestions =
                            (1..4).map {
                                detail.amount
                                    .multiply(BigDecimal((it.toFloat() / 4f).toString()))
                                    .setScale(3, RoundingMode.HALF_EVEN)
                            }

                        // Empty or non-numeric text becomes null, so the field shows no value.
                        val newAmount = enteredText.value.toBigDecimalOrNull()

                        // A null value from the field is stored as an empty string. The remaining
                        // loan amount is passed as the maximum.
                        AmountInputField(
                            modifier = Modifier.fillMaxWidth(),
                            value = newAmount,
                            isError = true,
                            onValueChange = {
                                enteredText.value = it?.toPlainString() ?: ""
                            },
                            onUpdateValidity = {
                                disableAction.value = !it
                            },
                            max = detail.amount
                        )

                        Spacer(modifier = Modifier.height(8.dp))
                        LazyRow(
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Selection uses compareTo, so typing "25" marks the 25.000 chip
                            // despite the different scale. Empty text compares as zero, so no chip
                            // is selected unless the suggestion itself is zero. Tapping a chip
                            // writes its plain string into the entered text.
                            items(newPartSuggestions) { suggestion ->
                                FilterChip(
                                    selected = suggestion.compareTo(
                                        enteredText.value.toBigDecimalOrNull() ?: BigDecimal.ZERO
                                    ) == 0,
                                    onClick = {
                                        enteredText.value = suggestion.toPlainString()
                                    },
                                    label = {
                                        Text(text = suggestion.toCleanString())
                                    },
                                )
                            }

                        }
                    }

                }
            }
        )
    }
}

private const val SLIDER_STEPS = 11
