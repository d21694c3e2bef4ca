/*
 * Shows one payment account in a sheet: a raised header row for the account, then one row per
 * linked payment method, then a divider. Nothing here keeps its own state. Every tap writes to the
 * caller's activeAccount, activeMethod and sheetType holders, and the caller picks what to show
 * from sheetType. The header tap opens the account for editing, the add button opens a new-method
 * form for it, and each method's menu opens edit, detach or delete for that method. Each handler
 * sets its targets before it sets sheetType.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.ui.composables.MoreMenuItemType
import com.nortatro.expensetracker.ui.composables.PopMenu

// ── Sheet inhoud ───────────────────────────────────

// Account-kop met daaronder de gekoppelde betaalmethoden, elk met een eigen menu.
@Composable
internal fun AccountSheetContent(
    account: PaymentAccountEntity,
    methods: List<PaymentMethodEntity>,
    sheetType: MutableState<SheetType>,
    activeAccount: MutableState<PaymentAccountEntity?>,
    editItemBase: MoreMenuItemType,
    detachItemBase: MoreMenuItemType,
    deleteItemBase: MoreMenuItemType,
    activeMethod: MutableState<PaymentMethodEntity?>,
) {
    // The outer surface has elevation 1 and the header surface has elevation 2, so the header
    // stands out against the method rows under it.
    Surface(tonalElevation = 1.dp) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The handler is remembered per account, so a recomposition with the same account
            // reuses one handler object instead of building a new one.
            val onClick = remember(account) { AccountSheetOnClick(account = account, sheetType = sheetType, activeAccount = activeAccount) }
            Surface(
                onClick = onClick,
                tonalElevation = 2.dp
            ) { AccountSheetBody(account = account, sheetType = sheetType, activeAccount = activeAccount) }
            // Methods are drawn in list order. If the list is empty, only the header and the
            // divider are shown.
            methods.forEach { m ->
                ListItem(
                    headlineContent = { MethodHeadline(m) },
                    supportingContent = { MethodSupporting(m) },
                    trailingContent = {
                        MethodTrailing(
                            editItemBase,
                            m,
                            account,
                            detachItemBase,
                            deleteItemBase,
                            activeMethod,
                            sheetType,
                            activeAccount
                        )
                    }
                )
            }
            // The divider closes this account's block and separates it from whatever the caller
            // places below.
            HorizontalDivider()
        }
    }
}

// Tapping the account header opens that account for editing.
internal class AccountSheetOnClick(
    private val account: PaymentAccountEntity,
    private val sheetType: MutableState<SheetType>,
    private val activeAccount: MutableState<PaymentAccountEntity?>
) : () -> Unit {
    override fun invoke() {
        // The account is stored first, so that the edit sheet already finds its target once
        // sheetType changes.
        activeAccount.value = account
        sheetType.value = SheetType.EditPaymentAccount
    }
}

// The header names the account; its add button opens the form for a new method of this account.
@Composable
internal fun AccountSheetBody(
    account: PaymentAccountEntity,
    sheetType: MutableState<SheetType>,
    activeAccount: MutableState<PaymentAccountEntity?>
) {
    // The header's add button follows the same order as the header tap: it sets the account, then
    // switches to the add-method sheet.
    ListItem(
        headlineContent = { Text(account.name, style = MaterialTheme.typography.titleMedium) },
        trailingContent = {
            IconButton(onClick = {
                activeAccount.value = account
                sheetType.value = SheetType.AddPaymentMethod
            }) {
                // This label is the button's accessible description, because the button itself
                // shows only an icon.
                Icon(Icons.Filled.Add, contentDescription = "Add Payment Method")
            }
        }
    )
}

@Composable
internal fun MethodHeadline(method: PaymentMethodEntity) {
    Text(method.name)
}

// Methods without a description show no supporting line.
@Composable
internal fun MethodSupporting(method: PaymentMethodEntity) {
    // A null description skips the Text entirely, so the row gets no empty supporting line.
    method.description?.let { Text(it) }
}

// The method's menu: edit, detach from this account, delete. Each sets the method and account
// before the sheet type, so the sheet that opens already has its targets.
@Composable
internal fun MethodTrailing(
    editItemBase: MoreMenuItemType,
    method: PaymentMethodEntity,
    account: PaymentAccountEntity,
    detachItemBase: MoreMenuItemType,
    deleteItemBase: MoreMenuItemType,
    activeMethod: MutableState<PaymentMethodEntity?>,
    sheetType: MutableState<SheetType>,
    activeAccount: MutableState<PaymentAccountEntity?>
) {
    // One shared opener serves all three menu actions. The method and account it captures come
    // from this row, so each row's menu acts only on its own pair.
    val open = { type: SheetType ->
        activeMethod.value = method
        activeAccount.value = account
        sheetType.value = type
    }
    // Each menu item is a copy of the base item the caller passed in, with only onClick replaced.
    // The items keep the order edit, detach, delete.
    PopMenu(
        items = listOf(
            editItemBase.copy(onClick = { open(SheetType.EditPaymentMethod) }),
            detachItemBase.copy(onClick = { open(SheetType.DetachPaymentMethod) }),
            deleteItemBase.copy(onClick = { open(SheetType.DeletePaymentMethod) })
        ),
        isOnlyIcon = true,
        showHelperText = false
    )
}
