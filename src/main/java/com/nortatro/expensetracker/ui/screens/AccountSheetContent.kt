package com.nortatro.expensetracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.ui.composables.MoreMenuItemType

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
    // The outer surface is at 1dp and the account header at 2dp, so the header stands out above
    // the method rows.
    Surface(tonalElevation = 1.dp) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The handler is rebuilt only when account changes. sheetType and activeAccount are
            // not keys, so the holders passed first are kept.
            val onClick = remember(account) { AccountSheetOnClick(account = account, sheetType = sheetType, activeAccount = activeAccount) }
            Surface(
                onClick = onClick,
                tonalElevation = 2.dp
            ) { AccountSheetBody(account = account, sheetType = sheetType, activeAccount = activeAccount) }
            // There is one row per method, in list order. With an empty list, only the header and
            // the divider show.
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
            // The divider closes this account's block and separates it from whatever follows.
            HorizontalDivider()
        }
    }
}
