/*
 * Builds the payment-method part of a sheet for one payment account: a title, then either a form
 * or a list of existing methods to pick from. The class takes all data, callbacks and shared state
 * when it is built, and Content combines isForUpdate with the caller's targetState to choose both
 * the title and the body. In the list, tapping a card and choosing Edit both hand an entity to
 * onSubmit, while the Add button only sets the shared isAdding flag. A confirmed delete runs on
 * the given scope through container.paymentsRepository, and the shared loading flag is set around
 * that call.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Card
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.ui.theme.InterExtraBold

import java.util.UUID

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * paymentMethod, paymentAccountId and initialData are only forwarded to PaymentMethodForm, and
 * onSubmit also goes there. scope, container and loading are used only when a delete is confirmed,
 * and validMethods supplies the list rows.
 */
internal class PaymentMethodFormSection(
    private val isForUpdate: Boolean,
    private val paymentMethod: PaymentMethodEntity?,
    private val paymentAccountId: UUID,
    private val initialData: PaymentMethodFormData?,
    private val onSubmit: (PaymentMethodEntity) -> Unit,
    private val validMethods: List<PaymentMethodEntity>,
    private val scope: CoroutineScope,
    private val container: AppDataContainer,
    private val isAdding: MutableState<Boolean>,
    private val loading: MutableState<Boolean>
) {

    companion object {
        /**
         * Label that the title's AnimatedContent reports to Compose animation tooling.
         */
        private const val TITLE_ANIMATION_LABEL = "Title Animation"
    }

    /**
     * The AnimatedContentScope receiver means this can only be called inside such a scope.
     * targetState comes from the caller and is ORed with isForUpdate in both checks below, so
     * either flag being true leads to the editing side.
     */
    @Composable
    fun AnimatedContentScope.Content(targetState: Boolean) {
        Column {
            // The title animates on isForUpdate alone, but its text also checks targetState. With
            // isForUpdate false and targetState true it still reads Edit Payment Method, and only
            // when both are false does it read Select a Payment Method.
            AnimatedContent(
                targetState = isForUpdate,
                label = TITLE_ANIMATION_LABEL
            ) { addOrEdit ->
                Text(
                    text = if (addOrEdit || targetState) "Edit Payment Method" else "Select a Payment Method",
                    textAlign = TextAlign.Center,
                    fontSize = 26.sp,
                    lineHeight = 26.sp,
                    fontFamily = InterExtraBold
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The form is shown while updating or adding; otherwise the list of existing methods
            AnimatedContent(targetState = targetState || isForUpdate) { editingOrSelected ->
                LazyColumn {
                    if (editingOrSelected) {
                        item {
                            PaymentMethodForm(
                                paymentMethod,
                                paymentAccountId,
                                initialData,
                                onSubmit
                            )
                        }
                    } else {
                        // The Add button is always the first row, above every existing method.
                        item {
                            AddPaymentMethodButton(isAdding)
                        }

                        // Tapping a card passes the stored method to onSubmit unchanged. Edit
                        // passes a copy whose description goes through the form data and back, so
                        // null becomes "" and then null again, and a blank "  " also ends up null.
                        items(validMethods) {
                                method ->
                            var expanded by remember { mutableStateOf(false) }
                            var showAlertDialog by remember { mutableStateOf(false) }
                            // The confirmation dialog is shown from inside the row whose Delete
                            // was chosen, for as long as that row's showAlertDialog stays true.
                            if (showAlertDialog) {
                                CustomAlertDialog(
                                    title = "Deleting Payment Method",
                                    body = "Are you sure you want to delete this payment method? \n" +
                                            "(This action cannot be undone)",
                                    onDismiss = {
                                        showAlertDialog = false
                                    },
                                    onConfirm = {
                                        showAlertDialog = false
                                        scope.launch {
                                            // The dialog is already hidden before this coroutine
                                            // starts. loading is raised before the repository call
                                            // and lowered after it returns, so it stays true for
                                            // the whole delete.
                                            loading.value = true
                                            container.paymentsRepository.deletePaymentMethod(method)
                                            loading.value = false
                                        }
                                    },
                                )
                            }
                            // Selecting passes the stored entity to onSubmit as it is; editing
                            // passes a new entity rebuilt from form data. The rebuilt entity keeps
                            // method.id. A null description becomes an empty string.
                            SelectablePaymentCard(
                                onSelect = {
                                    onSubmit(method)
                                },
                                onEdit = {
                                    val initial = PaymentMethodFormData(
                                        method.name,
                                        method.description ?: ""
                                    )
                                    onSubmit(
                                        method.copy(
                                            name = initial.name,
                                            description = initial.description.ifBlank { null }
                                        )
                                    )
                                },
                                onDelete = {
                                    showAlertDialog = true
                                },
                                onToggleMenu = {
                                    expanded = !expanded
                                },
                                expanded = expanded,
                                onDismiss = {
                                    expanded = false
                                },
                                choice = method.name
                            )
                        }
                    }
                }
            }
        }
    }
}

// Switches the sheet from the list of methods to the form for a new one.
@Composable
internal fun AddPaymentMethodButton(isAdding: MutableState<Boolean>) {
    // Only sets the shared isAdding flag to true; nothing in this file sets it back to false.
    TextButton(onClick = { isAdding.value = true }) {
        // A null contentDescription keeps the icon out of accessibility output, since the text
        // beside it names the action.
        Icon(painterResource(R.drawable.round_add_24), contentDescription = null)
        Spacer(Modifier.width(8.dp))
        Text("Add Payment Method")
    }
}

// One method as a card: a tap selects it, its menu offers Edit and Delete and closes before
// either runs.
@Composable
internal fun SelectablePaymentCard(
    onSelect: () -> Unit,
    onEdit: () -> Unit,
    onDelete: () -> Unit,
    onToggleMenu: () -> Unit,
    expanded: Boolean,
    onDismiss: () -> Unit,
    choice: String
) {
    // Tapping the card anywhere outside the menu button selects the method through onSelect.
    Card(
        onClick = onSelect,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
    ) {
        // The list item's container is made transparent below so the Card's own background shows
        // through.
        ListItem(
            headlineContent = { Text(choice) },
            leadingContent = {
                Icon(painterResource(R.drawable.baseline_credit_card_24), contentDescription = null)
            },
            trailingContent = {
                Box {
                    // Whether the menu is open is decided by the caller; this button only asks it
                    // to toggle through onToggleMenu.
                    IconButton(onClick = onToggleMenu) {
                        Icon(Icons.Filled.MoreVert, contentDescription = "More")
                    }
                    // Tapping outside the open menu calls onDismiss, which the caller uses to
                    // close it.
                    DropdownMenu(expanded = expanded, onDismissRequest = onDismiss) {
                        DropdownMenuItem(text = { Text("Edit") }, onClick = {
                            onDismiss()
                            onEdit()
                        })
                        DropdownMenuItem(text = { Text("Delete") }, onClick = {
                            onDismiss()
                            onDelete()
                        })
                    }
                }
            },
            colors = ListItemDefaults.colors(containerColor = Color.Transparent)
        )
    }
}
