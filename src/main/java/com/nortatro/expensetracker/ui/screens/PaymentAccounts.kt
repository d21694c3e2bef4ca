/*
 * Shows the payment accounts held in the shared app state, each with its methods, and lets the
 * user add, edit, delete and detach them. PaymentAccountsScreen joins the state's map from account
 * id to method ids against the account and method lists, draws one AccountRow per account, and
 * wires each row's menus, built by mapMenuItems, to local handlers. A handler only records which
 * sheet or dialog to open and the account and method it concerns. A when block at the end reads
 * that record and shows a form bottom sheet or a DestructiveDialog, and every way of closing one
 * clears the whole record. DestructiveDialog runs its confirm action in a coroutine and shows a
 * spinner, then either the result or an error.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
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

/**
 * Everything shown comes from AppState, so the list redraws whenever the shared state flow emits.
 * The local state below only tracks which sheet or dialog is open and for which account and
 * method.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentAccountsScreen() {
    val state by AppState.stateFlow.collectAsState()
    // A null map is treated as empty, which leads to the "No payment accounts found" message
    // rather than a crash.
    val paymentAccountMethodIds = state.paymentAccountMethodIds ?: mapOf()
    // Rows follow the map's iteration order, not the order of state.paymentAccounts. Example: the
    // map {7: [3, 9]} with accounts [5, 7] and methods [3] gives one row, account 7 with method 3
    // only. Id 9 is dropped because no method has it, and account 5 is left out because it has no
    // map entry.
    val paymentAccounts: List<PaymentAccountWithMethods> =
        paymentAccountMethodIds
            .mapNotNull { item ->
                if (state.paymentAccounts == null || state.paymentMethods == null) {
                    // While either list is still null, the whole result is empty, even if the map
                    // already has entries.
                    return@mapNotNull null
                }
                // A map key without a matching account drops that row instead of failing.
                val account =
                    state.paymentAccounts!!.firstOrNull { account -> account.id == item.key }
                        ?: return@mapNotNull null
                // Methods keep the order of the stored id list, and unknown ids are skipped.
                val methods = item.value.mapNotNull { methodId ->
                    return@mapNotNull state.paymentMethods!!.firstOrNull { pm -> pm.id == methodId }
                        ?: return@mapNotNull null
                }
                return@mapNotNull PaymentAccountWithMethods(account, methods)
            }
    val context = LocalContext.current
    // The repository is only handed to the delete and detach actions in the confirm callbacks
    // below.
    val paymentsRepository = AppDataContainer(context).paymentsRepository
    val coroutineScope = rememberCoroutineScope()

    // sheetType picks what the when block at the end shows; null means nothing is open.
    val sheetType = remember { mutableStateOf<SheetType?>(null) }
    // The subject of the open sheet or dialog. The when branches read these values with !!, so
    // each handler that opens such a branch sets them in the same click handler, before the next
    // recomposition reads them.
    val methodToApply = remember { mutableStateOf<PaymentMethodEntity?>(null) }
    val accountToApply = remember { mutableStateOf<PaymentAccountEntity?>(null) }
    val snackState = remember { SnackbarHostState() }

    // Used as both the submit and the dismiss callback of every sheet and dialog, so each close
    // path resets all three values together.
    val onCloseSheet = {
        sheetType.value = null
        methodToApply.value = null
        accountToApply.value = null
    }

    fun handleAddPaymentAccount() {
        // The empty account form needs no subject, so only the sheet type is set.
        sheetType.value = SheetType.AddPaymentAccount
    }

    // The chosen account is handed to the account form in the EditPaymentAccount branch.
    fun handleEditPaymentAccount(account: PaymentAccountEntity) {
        accountToApply.value = account
        sheetType.value = SheetType.EditPaymentAccount
    }

    // Deletion is refused while methods are linked. A non-empty list shows a snackbar and opens no
    // dialog; only an empty list opens the confirmation. Rows are built from the map's keys, so a
    // shown account always has an entry here.
    fun handleDeletePaymentAccount(account: PaymentAccountEntity) {
        val linkedMethodIds = paymentAccountMethodIds[account.id]
        linkedMethodIds?.let { paymentMethodIds ->
            if (paymentMethodIds.isNotEmpty()) {
                // showSnackbar suspends until the snackbar is gone, so it runs in the screen's
                // coroutine scope rather than blocking the click.
                coroutineScope.launch {
                    snackState.showSnackbar("Please detach all the payment methods before deleting the account.")
                }
                return@let
            }
            sheetType.value = SheetType.DeletePaymentAccount
            accountToApply.value = account
        }
    }

    // The new method is created for this account, whose id the form receives in the
    // AddPaymentMethod branch.
    fun handleAddPaymentMethod(account: PaymentAccountEntity) {
        sheetType.value = SheetType.AddPaymentMethod
        accountToApply.value = account
    }

    // Both values are needed: the method goes to the form as its first argument, and the account
    // supplies the id.
    fun handleEditPaymentMethod(method: PaymentMethodEntity, account: PaymentAccountEntity) {
        methodToApply.value = method
        sheetType.value = SheetType.EditPaymentMethod
        accountToApply.value = account
    }

    fun handleDeletePaymentMethod(method: PaymentMethodEntity, account: PaymentAccountEntity) {
        sheetType.value = SheetType.DeletePaymentMethod
        methodToApply.value = method
        accountToApply.value = account
    }

    // Detaching needs both values, because the dialog names the method and the account it is being
    // detached from.
    fun handleDetachPaymentMethod(method: PaymentMethodEntity, account: PaymentAccountEntity) {
        sheetType.value = SheetType.DetachPaymentMethod
        methodToApply.value = method
        accountToApply.value = account
    }

    // Base menu items; each row copies them with its own click handler
    val editItemBase = MoreMenuItemType(
        icon = painterResource(id = R.drawable.round_edit_24),
        text = "Edit",
        onClick = {}
    )
    // Detach and delete are flagged as dangerous, so mapMenuItems draws them in the error colour.
    val detachItemBase = MoreMenuItemType(
        icon = painterResource(id = R.drawable.round_link_off_24),
        text = "Detach",
        isDangerous = true,
        onClick = {}
    )
    val deleteItemBase = MoreMenuItemType(
        icon = painterResource(id = R.drawable.round_delete_24),
        text = "Delete",
        isDangerous = true,
        onClick = {}
    )

    // This snackbar host also shows the refusals raised by account deletion and by detaching.
    Scaffold(
        snackbarHost = { SnackbarHost(hostState = snackState) },
        floatingActionButton = {
            FloatingActionButton(onClick = {
                handleAddPaymentAccount()
            }) {
                Icon(painter = painterResource(R.drawable.round_add_24), contentDescription = "Add Payment Account")
            }
        }
    ) { innerPadding ->
        Column(
            Modifier
                .padding(innerPadding)
                .fillMaxHeight()
        ) {
            ScreenHeader(title = "Payment Accounts")
            if (paymentAccounts.isNotEmpty()) {
                LazyColumn {
                    // Keying by account id keeps each row's remembered menu state with its own
                    // account when rows are added, removed or reordered.
                    items(
                        paymentAccounts,
                        key = { it.account.id },
                    ) { paymentAccount ->
                        val isLast = paymentAccount == paymentAccounts.last()
                        val account = paymentAccount.account
                        // Built for each row so that every click handler captures this row's
                        // account. The shared bases only supply the icon, the text and the danger
                        // flag.
                        val menuItems = listOf(
                            editItemBase.copy(
                                onClick = {
                                    handleEditPaymentAccount(account)
                                }
                            ),
                            MoreMenuItemType(
                                icon = painterResource(id = R.drawable.round_add_24),
                                text = "Add Payment Method",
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
                        // includeDivider is false only for the last row, so dividers appear
                        // between rows but not after the final one. The method menu is built
                        // inside methodActions so that its handlers capture both the method and
                        // the account.
                        AccountRow(
                            containerStyle = MaterialTheme.shapes.medium,
                            modifier = Modifier.clip(shape = MaterialTheme.shapes.medium),
                            accountEntity = account,
                            methods = paymentAccount.methods,
                            includeDivider = !isLast,
                            actions = { moreMenuShown, onMoreMenuDismiss ->
                                DropdownMenu(
                                    expanded = moreMenuShown,
                                    onDismissRequest = {
                                        onMoreMenuDismiss()
                                    },
                                    content = mapMenuItems(
                                        menuItems, onMoreMenuDismiss
                                    )
                                )
                            },
                            methodActions = { method, moreMenuShown, onMoreMenuDismiss ->
                                DropdownMenu(
                                    expanded = moreMenuShown,
                                    onDismissRequest = onMoreMenuDismiss,
                                    content = mapMenuItems(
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
                                        ), onMoreMenuDismiss
                                    )
                                )
                            }
                        )
                    }

                    // Room below the last row, so the floating button does not cover its menu.
                    item {
                        Spacer(Modifier.height(80.dp))
                    }
                }
            } else {
                // Shown whenever the joined list is empty, which includes the time while the state
                // lists are still null.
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
        // Drawn after the Column in the Scaffold content, so the open sheet or dialog appears over
        // the list. Each branch reads only the values its handler set.
        when (sheetType.value) {
            // On submit the screen only closes the sheet and does no saving itself.
            SheetType.AddPaymentAccount -> PaymentAccountFormBottomSheet(
                onSubmit = {
                    onCloseSheet()
                },
                onDismissRequest = onCloseSheet
            )

            // The same form as for adding, with the chosen account passed as its first argument.
            SheetType.EditPaymentAccount -> PaymentAccountFormBottomSheet(
                accountToApply.value!!,
                onSubmit = {
                    onCloseSheet()
                },
                onDismissRequest = onCloseSheet
            )

            // onConfirm is a suspend lambda that DestructiveDialog runs in a coroutine, so the
            // call inside it may suspend while the spinner shows.
            SheetType.DeletePaymentAccount -> DestructiveDialog(
                title = "Delete Payment Account",
                message = "Are you sure you want to delete \"${accountToApply.value!!.name}\"?",
                onConfirm = {
                    deleteActiveAccount(paymentsRepository, accountToApply, onCloseSheet)
                },
                onDismissRequest = onCloseSheet
            )

            SheetType.AddPaymentMethod -> PaymentMethodFormBottomSheet(
                accountId = accountToApply.value!!.id,
                onSubmit = {
                    onCloseSheet()
                },
                onDismissRequest = onCloseSheet
            )

            // Positional arguments: the method first, then the id of the account it is edited
            // under.
            SheetType.EditPaymentMethod -> PaymentMethodFormBottomSheet(
                methodToApply.value!!,
                accountToApply.value!!.id,
                onSubmit = {
                    onCloseSheet()
                },
                onDismissRequest = onCloseSheet
            )

            // Only the method state is passed to the delete call; the account is not read here.
            SheetType.DeletePaymentMethod -> DestructiveDialog(
                title = "Delete Payment Method",
                message = "Are you sure you want to delete \"${methodToApply.value!!.name}\"? This will remove the method from all payment accounts.",
                onConfirm = {
                    deleteActivePaymentMethod(paymentsRepository, methodToApply, onCloseSheet)
                },
                onDismissRequest = onCloseSheet
            )

            SheetType.DetachPaymentMethod -> DestructiveDialog(
                title = "Detach Payment Method",
                message = "Are you sure you want to detach \"${methodToApply.value!!.name}\" from \"${accountToApply.value!!.name}\"?",
                onConfirm = {
                    // A method still used by transactions is refused: the dialog closes and the
                    // reason shows in the screen's snackbar.
                    try {
                        // A DetachException is caught here, so DestructiveDialog's own catch sees
                        // only other failures and shows its generic error for them.
                        detachMethodAction(context, accountToApply, methodToApply, paymentsRepository, onCloseSheet)
                    } catch (e: DetachException) {
                        // The dialog is closed first, so the refusal appears in the screen's
                        // snackbar rather than inside a dialog that is going away.
                        onCloseSheet()
                        coroutineScope.launch { snackState.showSnackbar(e.message) }
                    }
                },
                onDismissRequest = onCloseSheet
            )

            null -> {}
        }
    }
}

/**
 * A confirmation dialog whose Yes button runs a suspending action. While the action runs, both
 * buttons are disabled, taps outside are ignored and a spinner replaces the message. If the action
 * throws, an error text replaces the message and Yes stays disabled, so only No remains. On
 * success the flags are reset, and closing the dialog is left to onConfirm.
 */
@Composable
fun DestructiveDialog(
    title: String,
    message: String,
    onConfirm: suspend () -> Unit,
    onDismissRequest: () -> Unit
) {
    // Only a successful confirm clears this value, and Yes is disabled while it is set, so once an
    // error appears it stays for as long as this dialog is composed.
    val errorMessage = remember { mutableStateOf<String?>(null) }
    val awaitingAsync = remember { mutableStateOf(false) }
    // The action runs in this dialog's scope, which is cancelled when the dialog leaves
    // composition.
    val coroutineScope = rememberCoroutineScope()
    AlertDialog(
        onDismissRequest = if (awaitingAsync.value) {
            {}
        } else {
            // With no action pending, a tap outside the dialog or the back gesture calls the
            // caller's dismiss.
            onDismissRequest
        },
        confirmButton = {
            TextButton(
                onClick = {
                    awaitingAsync.value = true
                    coroutineScope.launch {
                        try {
                            onConfirm()
                            // The flag is cleared on both the success path and the failure path,
                            // so No is enabled again either way.
                            awaitingAsync.value = false
                            errorMessage.value = null
                        } catch (e: Exception) {
                            // The dialog title is embedded, not the item's name, so a failed
                            // method delete shows "Failed to delete \"Delete Payment Method\"".
                            errorMessage.value = "Failed to delete \"$title\""
                            awaitingAsync.value = false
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
                // For example, a failure shows "Failed to delete \"Delete Payment Account\"" in
                // error colour.
                Text(
                    text = errorMessage.value!!,
                    color = MaterialTheme.colorScheme.error
                )
            } else if (awaitingAsync.value) {
                // The spinner is centred across the full dialog width in place of the message.
                Column(
                    Modifier.fillMaxWidth(),
                    Arrangement.Center,
                    Alignment.CenterHorizontally
                ) {
                    CircularProgressIndicator()
                }
            } else {
                // This is the normal state: no action is pending and no error has occurred.
                Text(message)
            }
        }
    )
}

/**
 * One payment account with its methods beneath it. The account and each method get a "more"
 * button; the menus themselves come from actions and methodActions, which are told whether their
 * menu is shown and how to close it. The divider separates this row from the next one.
 */
@Composable
fun AccountRow(
    containerStyle: Shape,
    modifier: Modifier = Modifier,
    accountEntity: PaymentAccountEntity,
    methods: List<PaymentMethodEntity>,
    includeDivider: Boolean,
    actions: @Composable (moreMenuShown: Boolean, onMoreMenuDismiss: () -> Unit) -> Unit,
    methodActions: @Composable (method: PaymentMethodEntity, moreMenuShown: Boolean, onMoreMenuDismiss: () -> Unit) -> Unit
) {
    val context = LocalContext.current
    // Falls back to a plain circle when getIconResource returns either null or 0.
    val iconRes = accountEntity.getIconResource(context)?.takeIf { it != 0 } ?: R.drawable.baseline_circle_24
    // One flag for the account's menu, kept for as long as this row stays composed.
    var moreMenuShown by remember { mutableStateOf(false) }
    Surface(shape = containerStyle, modifier = modifier) {
        Column {
            ListItem(
                headlineContent = {
                    Text(accountEntity.name, style = MaterialTheme.typography.titleLarge)
                },
                supportingContent = {
                    Text(
                        text = if (methods.isEmpty()) stringResource(R.string.no_methods_added)
                        else methods.joinToString(", ") { it.name },
                        style = MaterialTheme.typography.bodyMedium
                    )
                },
                leadingContent = {
                    Icon(painterResource(iconRes), contentDescription = null, modifier = Modifier.size(45.dp))
                },
                trailingContent = {
                    // The menu is anchored to this box, so it opens under the button.
                    Box {
                        // The button only opens the menu. actions decides what the menu contains,
                        // and the lambda passed as its second argument is how the menu closes
                        // itself.
                        IconButton(onClick = { moreMenuShown = true }) {
                            Icon(Icons.Filled.MoreVert, contentDescription = "More")
                        }
                        actions(moreMenuShown) { moreMenuShown = false }
                    }
                }
            )
            // Method rows sit in the same Surface as the account, so they share its shape and
            // clipping.
            methods.forEach { method ->
                var methodMenuShown by remember(method.id) { mutableStateOf(false) }
                // remember is keyed by method.id, so each method gets its own menu flag, and the
                // flag resets if a different method ends up at this position. A null description
                // leaves supportingContent null, so no second line is drawn.
                ListItem(
                    headlineContent = { Text(method.name) },
                    supportingContent = method.description?.let { { Text(it) } },
                    leadingContent = {
                        Icon(
                            painterResource(R.drawable.baseline_credit_card_24),
                            contentDescription = null,
                            modifier = Modifier.size(30.dp)
                        )
                    },
                    trailingContent = {
                        Box {
                            IconButton(onClick = { methodMenuShown = true }) {
                                Icon(Icons.Filled.MoreVert, contentDescription = "More")
                            }
                            methodActions(method, methodMenuShown) { methodMenuShown = false }
                        }
                    }
                )
            }
            // Placed inside the Surface, below the last method row.
            if (includeDivider) HorizontalDivider()
        }
    }
}

/**
 * The items as dropdown menu content, in list order. Dangerous items are drawn in the error
 * colour; picking an item closes the menu before its action runs.
 */
fun mapMenuItems(
    items: List<MoreMenuItemType>,
    onDismiss: () -> Unit
): @Composable ColumnScope.() -> Unit = {
    items.forEach { item ->
        val color = if (item.isDangerous) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface
        // onDismiss runs before item.onClick, so the menu is already closing when the handler
        // changes screen state, for example by opening a sheet. enabled comes straight from the
        // item.
        DropdownMenuItem(
            text = { Text(item.text) },
            leadingIcon = { Icon(item.icon, contentDescription = item.text) },
            enabled = item.enabled,
            colors = MenuDefaults.itemColors(textColor = color, leadingIconColor = color),
            onClick = {
                onDismiss()
                item.onClick()
            }
        )
    }
}
