/*
 * Draws one payment account entry of a lazy list as a callable object that a LazyColumn items
 * block invokes with an item scope and an index. The account row shows the account name, its
 * method names and an icon. Its trailing menu stores the account in the shared activeAccount state
 * and sets sheetType, so whatever observes sheetType can open the matching edit or delete sheet.
 * Tapping the row flips a remembered expanded flag, which shows or hides the method rows through
 * AnimatedVisibility in the enclosing column. Each method row has its own menu that writes
 * activeMethod, activeAccount and sheetType in the same way.
 */
package com.nortatro.expensetracker.ui.screens

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import com.nortatro.expensetracker.data.payment.PaymentAccountWithMethods
import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.ui.composables.MoreMenuItemType
import com.nortatro.expensetracker.ui.composables.PopMenu
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Content lambda for the account items in the LazyColumn.
 */
class AccountItemContent(
    private val items: List<Any?>,
    private val ctx: Context,
    private val thisColumn: ColumnScope,
    private val editItemBase: MoreMenuItemType,
    private val deleteItemBase: MoreMenuItemType,
    private val accMethodIdsMap: Map<UUID, List<UUID>>,
    private val cScope: CoroutineScope,
    private val activeAccount: MutableState<PaymentAccountEntity?>,
    private val sheetType: MutableState<SheetType?>,
    private val snackbarHostState: SnackbarHostState,
    private val detachItemBase: MoreMenuItemType,
    private val activeMethod: MutableState<PaymentMethodEntity?>
) {
    /**
     * index must be within items, and the element there must be a PaymentAccountWithMethods. All
     * other state comes from the constructor, so one instance can serve every index of the same
     * list.
     */
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
                    // The explicit cast throws ClassCastException if the element is null or of any
                    // other type, so the list given to this content must hold only
                    // account-with-methods entries.
                    val item = items[index] as PaymentAccountWithMethods
                    val account = item.account
                    val methods = item.methods

                    // When getIconResource yields null, the row falls back to the generic circle
                    // drawable. Otherwise its value is converted with toInt() and used as the
                    // drawable id.
                    val iconRes =
                        account.getIconResource(ctx)?.toInt()
                            ?: R.drawable.baseline_circle_24
                    // expanded is remembered per item, so it survives recomposition. It starts as
                    // false again whenever this item leaves composition and is composed anew.
                    var expanded by remember { mutableStateOf(false) }

                    // The supporting text joins method names with ", ". For example, methods named
                    // Cash and Card show "Cash, Card", and an empty list shows the "no methods
                    // added" string instead.
                    ListItem(
                        headlineContent = {
                            Text(
                                account.name,
                                style = MaterialTheme.typography.titleLarge
                            )
                        },
                        supportingContent = {
                            val methodsText =
                                if (methods.isEmpty())
                                    stringResource(R.string.no_methods_added)
                                else
                                    methods.joinToString(", ") { it.name }
                            Text(
                                text = methodsText,
                                style = MaterialTheme.typography.bodyMedium
                            )
                        },
                        leadingContent = {
                            Icon(
                                painter = painterResource(iconRes),
                                contentDescription = null,
                                modifier = Modifier.size(45.dp)
                            )
                        },
                        trailingContent = {
                            PopMenu(
                                items = listOf(
                                    editItemBase.copy(onClick = {
                                        cScope.launch {
                                            // The account is written before the sheet type, so
                                            // anything reacting to the new sheet type already
                                            // finds the account stored. Both writes happen in a
                                            // coroutine on cScope, not directly in the click
                                            // handler.
                                            activeAccount.value = account
                                            sheetType.value = SheetType.EditPaymentAccount
                                        }
                                    }),
                                    deleteItemBase.copy(enabled = ((accMethodIdsMap[account.id]?.size ?: 0) == 0), onClick = {
                                        cScope.launch {
                                            // Delete is enabled only when accMethodIdsMap lists no
                                            // method ids for this account, and a missing key
                                            // counts as zero. An account mapped to two method ids
                                            // therefore gets a disabled delete entry. The rule
                                            // reads the map, not item.methods.
                                            activeAccount.value = account
                                            sheetType.value = SheetType.DeletePaymentAccount
                                        }
                                    })
                                ),
                                isOnlyIcon = true,
                                badgeContent = null,
                                snackbarHostState = snackbarHostState,
                                showHelperText = false
                            )
                        },
                        modifier =
                            Modifier.clickable {
                                // This toggle is the only writer of expanded, and expanded drives
                                // the AnimatedVisibility below.
                                expanded = !expanded
                            }
                    )
                    // AnimatedVisibility is called as the ColumnScope extension through
                    // thisColumn, so the method rows use the column variant's default vertical
                    // expand and shrink with fade.
                    thisColumn.AnimatedVisibility(
                        visible = expanded
                    ) {
                        Column {
                            // Each label is the method name.
                            methods.forEach { method ->
                                val methodLabel =
                                    method.name
                                // Methods have no icon of their own and all show the credit-card
                                // drawable.
                                val methodIconRes =
                                    R.drawable.baseline_credit_card_24
                                // Detach is enabled only when the account has more than one
                                // method, so the last method cannot be detached from this menu.
                                // Delete reuses deleteItemBase with the "delete permanently"
                                // label. Unlike the account actions, these clicks set state
                                // directly without launching a coroutine.
                                ListItem(
                                    headlineContent = {
                                        Text(methodLabel)
                                    },
                                    leadingContent = {
                                        Icon(
                                            painter = painterResource(methodIconRes),
                                            contentDescription = null,
                                            modifier = Modifier.size(30.dp)
                                        )
                                    },
                                    trailingContent = {
                                        PopMenu(
                                            items = listOf(
                                                detachItemBase.copy(enabled = (methods.size > 1), onClick = {
                                                    activeMethod.value = method
                                                    activeAccount.value = account
                                                    sheetType.value =
                                                        SheetType.DetachPaymentMethod
                                                }),
                                                deleteItemBase.copy(text = stringResource(R.string.delete_permanently), onClick = {
                                                    activeMethod.value = method
                                                    activeAccount.value = account
                                                    sheetType.value = SheetType.DeletePaymentMethod
                                                })
                                            ),
                                            isOnlyIcon = true,
                                            badgeContent = null,
                                            showHelperText = false
                                        )
                                    }
                                )
                            }
                        }
                    }

    }
}
