package com.nortatro.expensetracker.ui.screens

import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import com.nortatro.expensetracker.data.payment.PaymentAccountWithMethods
import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.MoreMenuItemType
import com.nortatro.expensetracker.ui.composables.PaymentAccountFormBottomSheet
import com.nortatro.expensetracker.ui.composables.PaymentMethodFormBottomSheet
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import kotlinx.coroutines.launch

@Composable
fun PaymentAccountsScreen() {
    val state by AppState.stateFlow.collectAsState()
    // Rows are driven by this map's keys. An account missing from the map never appears, even if
    // it is in paymentAccounts.
    val paymentAccountMethodIds = state.paymentAccountMethodIds ?: mapOf()
    val paymentAccounts: List<PaymentAccountWithMethods> =
        paymentAccountMethodIds
            .mapNotNull { item ->
                if (state.paymentAccounts == null || state.paymentMethods == null) {
                    // If either list is still null, every entry is dropped and the screen shows
                    // the empty-state text instead of partial rows.
                    return@mapNotNull null
                }
                // Entries whose key matches no account are skipped rather than shown with a
                // placeholder.
                val account =
                    state.paymentAccounts!!.firstOrNull { account -> account.id == item.key }
                        ?: return@mapNotNull null
                // Method ids with no matching PaymentMethodEntity are silently dropped, so a row
                // can list fewer methods than its id list holds.
                val methods = item.value.mapNotNull { methodId ->
                    return@mapNotNull state.paymentMethods!!.firstOrNull { pm -> pm.id == methodId }
                        ?: return@mapNotNull null
                }
                return@mapNotNull PaymentAccountWithMethods(account, methods)
            }
    val context = LocalContext.current
    val paymentsRepository = AppDataContainer(context).paymentsRepository
    val coroutineScope = rememberCoroutineScope()

    // A null sheetType means no sheet or dialog is shown. The when block below reads
    // accountToApply and methodToApply with !!, so each handler must set the entity its sheet type
    // needs.
    val sheetType = remember { mutableStateOf<SheetType?>(null) }
    val methodToApply = remember { mutableStateOf<PaymentMethodEntity?>(null) }
    val accountToApply = remember { mutableStateOf<PaymentAccountEntity?>(null) }
    val snackState = remember { SnackbarHostState() }

    // All three values are cleared together, so a later sheet cannot pick up an entity left over
    // from an earlier one.
    val onCloseSheet = {
        sheetType.value = null
        methodToApply.value = null
        accountToApply.value = null
    }

    fun handleAddPaymentAccount() {
        sheetType.value = SheetType.AddPaymentAccount
    }

    fun handleEditPaymentAccount(account: PaymentAccountEntity) {
        accountToApply.value = account
        sheetType.value = SheetType.EditPaymentAccount
    }

    fun handleDeletePaymentAccount(account: PaymentAccountEntity) {
        // This checks the raw id list from the map, not the resolved methods shown in the row, so
        // ids with no matching method still block deletion. An account with no map entry skips the
        // let block and opens nothing.
        val hasLinkedAccounts = paymentAccountMethodIds[account.id]
        hasLinkedAccounts?.let { paymentMethodIds ->
            if (paymentMethodIds.isNotEmpty()) {
                // showSnackbar suspends until the snackbar is dismissed, so it has to run in a
                // coroutine.
                coroutineScope.launch {
                    snackState.showSnackbar("Please detach all the payment methods before deleting the account.")
                }
                // This leaves only the let block, so neither sheetType nor accountToApply is set
                // and no dialog opens.
                return@let
            }
            sheetType.value = SheetType.DeletePaymentAccount
            accountToApply.value = account
        }
    }

    fun handleAddPaymentMethod(account: PaymentAccountEntity) {
        sheetType.value = SheetType.AddPaymentMethod
        accountToApply.value = account
    }

    fun handleEditPaymentMethod(method: PaymentMethodEntity, account: PaymentAccountEntity) {
        methodToApply.value = method
        sheetType.value = SheetType.EditPaymentMethod
        accountToApply.value = account
    }

    fun handleDeletePaymentMethod(method: PaymentMethodEntity, account: PaymentAccountEntity) {
        // Both writes land in the same click handler before the next recomposition, so setting
        // sheetType first does not expose a null entity to the when block.
        sheetType.value = SheetType.DeletePaymentMethod
        methodToApply.value = method
        accountToApply.value = account
    }

    fun handleDetachPaymentMethod(method: PaymentMethodEntity, account: PaymentAccountEntity) {
        sheetType.value = SheetType.DetachPaymentMethod
        methodToApply.value = method
        accountToApply.value = account
    }

    // Base menu items; each row copies them with its own click handler
    val editItemBase = MoreMenuItemType(
        icon = painterResource(id = R.drawable.round_edit_24),
        label = "Edit",
        onClick = {}
    )
    val detachItemBase = MoreMenuItemType(
        icon = painterResource(id = R.drawable.round_link_off_24),
        label = "Detach",
        isDangerous = true,
        onClick = {}
    )
    val deleteItemBase = MoreMenuItemType(
        icon = painterResource(id = R.drawable.round_delete_24),
        label = "Delete",
        isDangerous = true,
        onClick = {}
    )

    Scaffold(
        snackbarHost = { SnackbarHost(hostState = snackState) },
        floatingActionButton = {
            FloatingActionButton(onClick = {
                handleAddPaymentAccount()
            }) {
            }
        }
    ) { innerPadding ->
        Column(
            Modifier
                .padding(innerPadding)
                .fillMaxHeight()
        ) {
            ScreenHeader(title = "Payment Accounts")
            val paymentAccountsData = paymentAccounts
            if (paymentAccountsData.isNotEmpty()) {
                LazyColumn {
                    items(
                        paymentAccountsData,
                        key = { it.account.id },
                    ) { paymentAccount ->
                        val isLast = paymentAccount == paymentAccountsData.last()
                        val account = paymentAccount.account
                        // The list is rebuilt per row so each click handler captures that row's
                        // account.
                        val menuItems = listOf(
                            editItemBase.copy(
                                onClick = {
                                    handleEditPaymentAccount(account)
                                }
                            ),
                            MoreMenuItemType(
                                icon = painterResource(id = R.drawable.info_24px),
                                label = "Info",
                                onClick = {
                                    val contactData = account.contactInfo
                                    var contactDataString = "None"
                                    if (contactData != null) {
                                        contactDataString = "Provider: ${contactData.provider}\nAccount name: ${contactData.accountname}\nPhone: ${contactData.number}"
                                    }
                                    contactDataString = "Info Type: ${account.info.getAccountType()}\n$contactDataString"
                                    Toast.makeText(context, contactDataString, Toast.LENGTH_SHORT).show()
                                }
                            ),
                            MoreMenuItemType(
                                icon = painterResource(id = R.drawable.round_add_24),
                                label = "Add Payment Method",
                                onClick = {
                                    handleAddPaymentMethod(account)
                                }
                            ),
                            deleteItemBase.copy(
                                onClick = {
                                    handleDeletePaymentAccount(account)
                                }
                            ),
                        )
                        AccountRow(
                            containerStyle = MaterialTheme.shapes.medium,
                            modifier = Modifier.clip(shape = MaterialTheme.shapes.medium),
                            accountEntity = account,
                            methods = paymentAccount.methods,
                            includeDivider = !isLast,
                            actions = { moreMenuShown, onMoreMenuDismiss ->
                                ExposedDropdownMenu(
                                    expanded = moreMenuShown,
                                    onDismissRequest = {
                                        onMoreMenuDismiss()
                                    },
                                    mapMenuItems(
                                        menuItems
                                    )
                                )
                            },
                            methodActions = { method, moreMenuShown, onMoreMenuDismiss ->
                                ExposedDropdownMenu(
                                    expanded = moreMenuShown,
                                    onDismissRequest = onMoreMenuDismiss,
                                    mapMenuItems(
                                        listOf(
                                            editItemBase.copy(
                                                onClick = {
                                                    handleEditPaymentMethod(method, account)
                                                }
                                            ),
                                            detachItemBase.copy(
                                                onClick = {
                                                    handleDetachPaymentMethod(method, account)
                                                }
                                            ),
                                            deleteItemBase.copy(
                                                onClick = {
                                                    handleDeletePaymentMethod(method, account)
                                                }
                                            ),
                                        )
                                    )
                                )
                            }
                        )
                    }

                    item {
                    }
                }
            } else {
                Column(Modifier.fillMaxSize(), Arrangement.Center, Alignment.CenterHorizontally) {
                    Text(
                        text = "No payment accounts found",
                        modifier = Modifier
                            .padding(16.dp),
                        textAlign = TextAlign.Center
                    )
                }
            }

        }
        // Each branch dereferences with !!, relying on the handler that chose the sheet type
        // having set the matching entity.
        when (sheetType.value) {
            SheetType.AddPaymentAccount -> PaymentAccountFormBottomSheet(
                onSave = {
                    onCloseSheet()
                },
                onDismissRequest = onCloseSheet
            )

            SheetType.EditPaymentAccount -> PaymentAccountFormBottomSheet(
                accountToApply.value!!,
                onSave = {
                    onCloseSheet()
                },
                onDismissRequest = onCloseSheet
            )

            // onConfirm is a suspend lambda run inside DestructiveDialog's coroutine, so
            // repository calls here run off the click handler.
            SheetType.DeletePaymentAccount -> DestructiveDialog(
                title = "Delete Payment Account",
                message = "Are you sure you want to delete \"${accountToApply.value!!.name}\"?",
                onConfirm = {
                    paymentsRepository.deleteAccount(accountToApply.value!!.id)
                    onCloseSheet()
                },
                onDismissRequest = onCloseSheet
            )

            SheetType.AddPaymentMethod -> PaymentMethodFormBottomSheet(
                accountId = accountToApply.value!!.id,
                onSave = {
                    onCloseSheet()
                },
                onDismissRequest = onCloseSheet
            )

            SheetType.EditPaymentMethod -> PaymentMethodFormBottomSheet(
                methodToApply.value!!,
                accountToApply.value!!.id,
                onSave = {
                    onCloseSheet()
                },
                onDismissRequest = onCloseSheet
            )

            // This deletes by method id alone, while the detach branch below passes both the
            // account and method ids.
            SheetType.DeletePaymentMethod -> DestructiveDialog(
                title = "Delete Payment Method",
                message = "Are you sure you want to delete \"${methodToApply.value!!.name}\"? This will remove the method from all payment accounts.",
                onConfirm = {
                    paymentsRepository.deleteMethod(methodToApply.value!!.id)
                    onCloseSheet()
                },
                onDismissRequest = onCloseSheet
            )

            SheetType.DetachPaymentMethod -> DestructiveDialog(
                title = "Detach Payment Method",
                message = "Are you sure you want to detach \"${methodToApply.value!!.name}\" from \"${accountToApply.value!!.name}\"?",
                onConfirm = {
                    paymentsRepository.deleteMethodFromAccount(
                        accountToApply.value!!.id,
                        methodToApply.value!!.id
                    )
                    onCloseSheet()
                },
                onDismissRequest = onCloseSheet
            )

            null -> {}
        }
    }
}

/**
 * Shows a confirm dialog that runs onConfirm in its own coroutine. While that runs, dismissal and
 * both buttons are disabled and a spinner replaces the message. A thrown exception replaces the
 * message with an error.
 */
@Composable
fun DestructiveDialog(
    title: String,
    message: String,
    onConfirm: suspend () -> Unit,
    onDismissRequest: () -> Unit
) {
    // When this is non-null, the Yes button stays disabled, so a failed confirm cannot be retried
    // from the same dialog.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val awaitingAsync = remember { mutableStateOf(false) }
    val coroutineScope = rememberCoroutineScope()
    // While the operation runs, the dismiss callback becomes a no-op, so tapping outside or
    // pressing back cannot close the dialog partway through.
    AlertDialog(
        onDismissRequest = if (awaitingAsync.value) {
            {}
        } else {
            onDismissRequest
        },
        confirmButton = {
            TextButton(
                onClick = {
                    awaitingAsync.value = true
                    coroutineScope.launch {
                        // onCloseSheet in the caller's onConfirm runs only after the repository
                        // call returns without throwing, so a failed delete leaves the dialog on
                        // screen.
                        try {
                            onConfirm()
                            // On success these resets matter only if the caller keeps the dialog
                            // shown. The screen's callers clear sheetType, which removes the
                            // dialog.
                            awaitingAsync.value = false
                            errorMessage.value = null
                        } catch (e: Exception) {
                            errorMessage.value = "Failed to delete \"$title\""
                        }
                    }
                },
                enabled = !awaitingAsync.value && errorMessage.value == null
            ) {
                Text("Yes")
            }
        },
        dismissButton = {
            TextButton(
                onClick = { onDismissRequest() },
                enabled = !awaitingAsync.value
            ) {
                Text("No")
            }
        },
        title = {
            Text(title)
        },
        text = {
            if (errorMessage.value != null) {
                // The error takes priority over the spinner because the catch branch never resets
                // awaitingAsync. For example, a failure shows "Failed to delete \"Delete Payment
                // Account\"" in error colour.
                Text(
                    text = errorMessage.value!!,
                    color = MaterialTheme.colorScheme.error
                )
            } else if (awaitingAsync.value) {
                Column(
                    Modifier.fillMaxWidth(),
                    Arrangement.Center,
                    Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                }
            } else {
                Text(message)
            }
        }
    )
}
