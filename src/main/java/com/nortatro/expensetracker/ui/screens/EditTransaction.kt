/*
 * Shows an edit screen for the transaction held in AppState.editingTx and saves the changes back.
 * A LaunchedEffect first loads the transaction's attachments and, for a loan transaction, its loan
 * details into local state. The loading icon shows until that state is filled; then
 * TransactionForm renders and reports edits and validity back through callbacks. Save is accepted
 * only when the form is valid and no save is running. It then writes the edited copy, refreshes
 * AppState.editingLoan, reconciles the attachment rows and image files, and finally calls
 * onBackRequest.
 */
package com.nortatro.expensetracker.ui.screens

import android.database.sqlite.SQLiteConstraintException
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.LoadingIcon
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.ui.composables.TransactionForm
import com.nortatro.expensetracker.ui.composables.TransactionFormData
import com.nortatro.expensetracker.util.AssetManager
import java.math.BigDecimal
import java.time.Instant
import java.util.UUID
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

@Composable
fun EditTransactionScreen(onBackRequest: () -> Unit) {
    // When there is no transaction being edited, nothing is rendered at all.
    AppState.editingTx?.let { editingTx ->
        val formData = remember { mutableStateOf<TransactionFormData?>(null) }
        // Set while a save coroutine runs so repeated taps on Save cannot start a second save; it
        // is cleared only when a save fails.
        val saving = remember { mutableStateOf(false) }
        // Driven by the form's onUpdateValidity callback; Save does nothing while it is false.
        val allowSubmit = remember { mutableStateOf(false) }
        // The loan's amount with this transaction's amount taken back out. It is subtracted when
        // the transaction and the loan share a direction and added otherwise, so a 500 loan with a
        // matching 100 transaction gives 400. It stays null for non-loan transactions.
        val amountLeft = remember { mutableStateOf<BigDecimal?>(null) }
        // True when the transaction's isIn equals the loan's isIn, as computed in the
        // LaunchedEffect.
        val isLoanIn = remember { mutableStateOf(false) }
        val loanStartDate = remember { mutableStateOf<Instant?>(null) }
        // Date of the loan's second-earliest transaction; stays null when the loan has fewer than
        // two transactions.
        val loanFirstPaymentDate = remember { mutableStateOf<Instant?>(null) }
        // The asset id of each attachment the transaction already has, by the uri the form shows.
        val storedAssetIds = remember { mutableMapOf<Uri, UUID>() }
        val context = LocalContext.current
        val container = AppDataContainer(context)
        val coroutineScope = rememberCoroutineScope()
        val snackbarHostState = remember { SnackbarHostState() }

        // Fetch current transaction data
        LaunchedEffect(editingTx) {
            // Only the first emission of the asset stream is used. Each asset id is turned into a
            // uri and recorded in storedAssetIds, so Save can tell existing attachments from newly
            // picked ones. If the stream emits nothing, the form gets an empty asset list.
            val assetUris = container.transactionsRepository
                .getTransactionAssetsStream(editingTx.id)
                .firstOrNull()
                ?.map { AssetManager.imageAssetToUri(context, it.id).also { uri -> storedAssetIds[uri] = it.id } }

            // Null label and description become empty strings here, and Save turns empty strings
            // back into null. expense is the inverse of isIn.
            formData.value = TransactionFormData(
                expense = !editingTx.isIn,
                amount = editingTx.amount.toString(),
                category = editingTx.categoryId,
                description = editingTx.description.orEmpty(),
                label = editingTx.label.orEmpty(),
                date = editingTx.createdAt,
                assets = assetUris.orEmpty(),
                paymentMethodId = editingTx.paymentMethodId,
                paymentAccountId = editingTx.paymentAccountId
            )

            val loanRepository = container.loanRepository

            // Loan state is filled only for a transaction with a loanId. If the loan is not found,
            // every loan field stays null.
            editingTx.loanId?.let { id ->
                val loanDetail = loanRepository.getLoanDetailById(id) ?: return@let

                // Sorting by createdAt ascending and taking index 1 gives the second entry. For
                // example, transactions at times 10, 30 and 20 sort to 10, 20, 30, giving 20. The
                // size check keeps the index in range.
                if (loanDetail.transactionEntities.size > 1) {
                    loanFirstPaymentDate.value =
                        loanDetail.transactionEntities.sortedBy { txn -> txn.createdAt }[1].createdAt
                }
                isLoanIn.value = loanDetail.isIn == editingTx.isIn
                amountLeft.value =
                    if (isLoanIn.value) loanDetail.amount.subtract(editingTx.amount)
                    else loanDetail.amount.add(editingTx.amount)

                loanStartDate.value = loanDetail.loanDate
            }
        }

        Scaffold(
            snackbarHost = {
                SnackbarHost(hostState = snackbarHostState)
            },
            floatingActionButton = {
                ExtendedFloatingActionButton(
                    onClick = {
                        if (allowSubmit.value && !saving.value) {
                            saving.value = true
                            coroutineScope.launch {

                                try {
                                    val transactionRepository = container.transactionsRepository
                                    // True for a loan transaction that is either outgoing or runs
                                    // opposite to the loan's direction. Such transactions are
                                    // saved 3 seconds after the picked date; all others keep the
                                    // date exactly.
                                    val isFromLoan =
                                        editingTx.loanId != null && (!editingTx.isIn || !isLoanIn.value)
                                    val timeAddition = if (isFromLoan) 3L else 0L

                                    // The copy keeps the id, loanId and any other fields the form
                                    // does not edit. The !! on formData and its date throws if
                                    // either is null, and the catch below turns that into the
                                    // failure snackbar.
                                    val newTransaction = editingTx.copy(
                                        amount = BigDecimal(formData.value!!.amount),
                                        isIn = !formData.value!!.expense,
                                        label = formData.value!!.label.ifEmpty { null },
                                        description = formData.value!!.description.ifEmpty { null },
                                        categoryId = formData.value!!.category,
                                        createdAt = formData.value!!.date!!.plusSeconds(timeAddition),
                                        paymentMethodId = formData.value!!.paymentMethodId,
                                        paymentAccountId = formData.value!!.paymentAccountId
                                    )

                                    // Update the transaction
                                    transactionRepository.updateTransaction(newTransaction)

                                    // The in-memory loan is refreshed only when one is held in
                                    // AppState. The edited transaction replaces its old entry by
                                    // id, the loan is recalculated from the new list, and the list
                                    // is stored newest first by sorting on negated epoch millis.
                                    if (newTransaction.loanId != null && AppState.editingLoan != null) {
                                        val newTransactions =
                                            AppState.editingLoan!!.transactionEntities.map { txn ->
                                                if (txn.id == newTransaction.id) newTransaction else txn
                                            }

                                        // Recalculate the loan since changing details affected the state
                                        AppState.editingLoan =
                                            AppState.editingLoan!!.recalculateWith(newTransactions)
                                                .copy(
                                                    transactionEntities = newTransactions.sortedBy { txn -> -txn.createdAt.toEpochMilli() }
                                                )
                                    }

                                    // Only newly picked images are saved; an attachment the
                                    // transaction already has keeps its asset. These ids become the
                                    // transaction's full asset list.
                                    val keptAssetIds = formData.value!!.assets.map { uri ->
                                        storedAssetIds[uri] ?: AssetManager.saveAssetImage(context, uri)
                                    }

                                    // Each kept id is linked to the transaction. A constraint
                                    // violation means the link already exists, so existing
                                    // attachments do not abort the save.
                                    keptAssetIds.forEach { uuid ->
                                        try {
                                            transactionRepository.insertAsset(
                                                transactionId = editingTx.id,
                                                assetId = uuid
                                            )
                                        } catch (_: SQLiteConstraintException) {
                                            // Already assigned
                                        }
                                    }

                                    // Asset relations whose ids are not in keptAssetIds have their
                                    // images deleted.
                                    val assetsRelation = transactionRepository
                                        .getExcludedAssets(editingTx.id, keptAssetIds)
                                        .firstOrNull()

                                    // A null result, when the stream emits nothing, skips the
                                    // image removal.
                                    if (assetsRelation != null) {
                                        val assetIds =
                                            assetsRelation.map { relation -> relation.assetId }
                                        AssetManager.removeAssetImages(context, assetIds)
                                    }

                                    // Navigation back happens only after every step above has
                                    // finished without throwing.
                                    onBackRequest()
                                } catch (_: Exception) {
                                    // Any exception lands here. The database changes already made
                                    // stay made, and saving is cleared so the user can tap Save
                                    // again.
                                    snackbarHostState.showSnackbar("Failed to save transaction")
                                    saving.value = false
                                }
                            }
                        }
                    },
                    content = {
                        Text(text = "Save")
                    }
                )
            },
        ) {
            Column(
                modifier = Modifier.padding(it),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                ScreenHeader(
                    title = "Edit Transaction"
                )

                // A loan transaction waits for amountLeft as well as formData, so the form is
                // never drawn first without the loan amount and then with it.
                if (formData.value == null || (editingTx.loanId != null && amountLeft.value == null)) {
                    // Show transaction form only once everything is fetched. This is done so
                    // amountLeft is not null for loan transaction & UI won't jump
                    // between null amountLeft and non-null amountLeft
                    LoadingIcon(modifier = Modifier.fillMaxSize())
                } else {
                    LazyColumn {
                        item {
                            // The form gets the loan values computed in the LaunchedEffect. Its
                            // callbacks write edits into formData and validity into allowSubmit,
                            // which the Save handler reads.
                            TransactionForm(
                                transactionFormData = formData.value!!,
                                loanAmount = amountLeft.value,
                                addToLoan = isLoanIn.value,
                                issuanceDate = loanStartDate.value,
                                paymentDate = loanFirstPaymentDate.value,
                                onUpdateValidity = { data ->
                                    allowSubmit.value = data
                                },
                                onUpdateData = { data ->
                                    formData.value = data
                                },
                            )
                        }
                        item {
                            // Leaves 88dp of scroll room below the form, the area where the
                            // floating Save button sits.
                            Spacer(Modifier.height(88.dp))
                        }
                    }
                }
            }
        }
    }

}
