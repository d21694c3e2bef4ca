/*
 * Builds dropdowns for choosing a payment account, or a payment method within one account, and
 * sends both through the private PaymentDropdown. That function puts an "Add" entry and a "None"
 * entry ahead of the items read from AppState. Picking "Add" sets a local flag that shows a
 * creation bottom sheet. Submitting the sheet passes the new item's id to onPick and hides it.
 * Method choices depend on accountId.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource

import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.store.AppState

import java.util.UUID

@Composable
fun PaymentMethodDropdown(
    onPick: (UUID?) -> Unit,
    selectedId: UUID? = null,
    enabled: Boolean = true,
    accountId: UUID? = null
) {
    // A null accountId gives an empty list, so only the "Add" and "None" entries appear.
    val methods = accountId?.let { AppState.getMethodsForAccount(it) } ?: emptyList()
    PaymentDropdown(
        methods.map { DropdownInputItem<UUID?>(it.id, it.name) },
        onPick,
        selectedId,
        "Methods",
        enabled,
        PaymentDropdownType.METHOD,
        accountId = accountId
    )
}

@Composable
fun PaymentAccountDropdown(
    onPick: (UUID?) -> Unit,
    selectedId: UUID? = null,
    enabled: Boolean = true
) {
    PaymentDropdown(
        AppState.paymentAccounts.map { DropdownInputItem<UUID?>(it.id, it.name) },
        onPick,
        selectedId,
        "Accounts",
        enabled,
        PaymentDropdownType.ACCOUNT
    )
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PaymentDropdown(
    list: List<DropdownInputItem<UUID?>>,
    onPick: (UUID?) -> Unit,
    selectedId: UUID? = null,
    title: String = "None",
    enabled: Boolean = true,
    type: PaymentDropdownType,
    accountId: UUID? = null,
) {
    // remember keeps the sheet's visibility flag across recompositions, so the form stays open
    // while the dropdown redraws.
    val showForm = remember { mutableStateOf(false) }
    // The zero UUID marks the "Add ..." entry that opens the creation form
    val options = listOf(
        DropdownInputItem<UUID?>(
            UUID.fromString("00000000-0000-0000-0000-000000000000"),
            "Add ${title.removeSuffix("s")}",
            { showForm.value = true },
            true,
            true,
            icon = ImageVector.vectorResource(R.drawable.round_add_24)
        ),
        DropdownInputItem<UUID?>(null, label = "None")
    ) + list
    DropdownInput(options, onPick, value = selectedId, defaultTitle = "None", enabled = enabled)

    if (showForm.value) {
        when (type) {
            PaymentDropdownType.ACCOUNT -> {
                PaymentAccountFormBottomSheet(onSubmit = {
                    onPick(it.id)
                    showForm.value = false
                }, onDismissRequest = { showForm.value = false })
            }

            // With no accountId, picking "Add Method" sets the flag, but no sheet is shown.
            PaymentDropdownType.METHOD -> if (accountId != null) {
                PaymentMethodFormBottomSheet(
                    onSubmit = {
                        onPick(it.id)
                        showForm.value = false
                    },
                    accountId = accountId,
                    onDismissRequest = { showForm.value = false })
            }
        }

    }

}
