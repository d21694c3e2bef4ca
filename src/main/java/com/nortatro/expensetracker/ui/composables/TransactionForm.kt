/*
 * Renders a transaction entry form that keeps no copy of the form data: each edit copies the
 * incoming TransactionFormData with one field changed and passes it to onUpdateData, so the caller
 * must feed the new copy back in for the change to show. When loanAmount is given, the form works
 * against that loan or earmark: the amount gets bounds and a remaining-balance hint, the type and
 * category rows are hidden, and the date picker is limited by issuanceDate or paymentDate
 * depending on addToLoan. The amount field's validity goes straight to onUpdateValidity. Nothing
 * is rendered while AppState has no selected user.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.util.DateFormatter

import java.math.BigDecimal
import java.time.Instant

import unnamed.CategoryDropdown

@Composable
fun TransactionForm(transactionFormData: TransactionFormData,
                    loanAmount: BigDecimal? = null,
                    addToLoan: Boolean = false,
                    issuanceDate: Instant? = null,
                    paymentDate: Instant? = null,
                    onUpdateValidity: (Boolean) -> Unit,
                    onUpdateData: (TransactionFormData) -> Unit) {
    val selectedUser = AppState.selectedUser

    var datePickerVisible by remember { mutableStateOf(false) }

    // This early return skips the whole form, including the date dialog, until a user is selected.
    if (selectedUser == null) return

    val amountInputFocusRequester = remember { FocusRequester() }
    val descriptionInputFocusManager = LocalFocusManager.current

    // Blank or non-numeric amount text parses to null, which the balance calculation below treats
    // as zero.
    val amountValue = transactionFormData.amount.toBigDecimalOrNull()

    //when its a loan/earmark, this represents the remaining amount left after the current form's transaction
    //loanAmount - amount
    var loanAmountLeftViaCurrentTx by remember { mutableStateOf<BigDecimal?>(null) }
    // This value is set only on first composition. After that it changes only through the amount
    // field's onValueChange, not when transactionFormData.amount changes from outside.
    var amount by remember { mutableStateOf(amountValue) }

    // The effect reruns whenever the amount text or loanAmount changes. For example, with
    // loanAmount 100 and an amount of 30, the result is 130 when addToLoan is set and 70
    // otherwise.
    LaunchedEffect(transactionFormData.amount, loanAmount) {
        loanAmountLeftViaCurrentTx = if (loanAmount == null) null else {
            if (addToLoan) loanAmount + (amountValue ?: BigDecimal.ZERO)
            else loanAmount - (amountValue ?: BigDecimal.ZERO)
        }
    }

    // These bounds stay null outside loan mode, so the amount field falls back to
    // AmountInputDefaults.
    var minimumAmount: BigDecimal? = null
    var maximumAmount: BigDecimal? = null
    var maximumAmountsString: String? = null
    if (loanAmount != null) {
        // When adding to a loan, only the lower bound moves, to the negated balance. For example,
        // a loanAmount of 50 gives a minimum of -50, and a zero balance leaves the default
        // minimum. Otherwise only the maximum is capped, at the balance.
        if (addToLoan) {
            // when the user is adding to pay a loan/earmark
            minimumAmount = if (loanAmount.compareTo(BigDecimal.ZERO) == 0) null else loanAmount.negate()
        } else {
            // when the user is adding to earn back on the loan/earmark
            maximumAmount = loanAmount
        }
        // This is shown under the amount field, for example "70 remaining" for loanAmount 100,
        // amount 30 and addToLoan off.
        maximumAmountsString = "${loanAmountLeftViaCurrentTx} remaining"
    }

    val label = transactionFormData.label
    val description = transactionFormData.description

    Column {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Each change updates the local amount and writes it back as plain (non-scientific)
            // text. A cleared value is written back as an empty string.
            AmountInputField(
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(amountInputFocusRequester),
                value = amount,
                onValueChange = {
                    amount = it
                    onUpdateData(transactionFormData.copy(amount = amount?.toPlainString() ?: ""))
                },
                onUpdateValidity = {
                    onUpdateValidity(it)
                },
                max = maximumAmount ?: AmountInputDefaults.max,
                min = minimumAmount ?: AmountInputDefaults.min,
                supportingText = maximumAmountsString
            )

            // focus the amount input when the form starts without an amount
            LaunchedEffect(amountInputFocusRequester) {
                // The effect is keyed on a remembered FocusRequester, so it runs once when the
                // form enters composition.
                if (transactionFormData.amount.isBlank()) {
                    amountInputFocusRequester.requestFocus()
                }
            }

            OutlinedTextField(
                label = { Text("Label") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = true,
                value = label,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
                onValueChange = {
                    if (it.length <= 20) {
                        onUpdateData(transactionFormData.copy(label = it))
                    }
                })

            // The Done action forces focus off the field.
            OutlinedTextField(
                label = { Text("Description") },
                modifier = Modifier.fillMaxWidth(),
                singleLine = false,
                maxLines = 5,
                value = description,
                keyboardActions = KeyboardActions(onDone = {
                    descriptionInputFocusManager.clearFocus(true)
                }),
                onValueChange = { onUpdateData(transactionFormData.copy(description = it)) }
            )
        }

        // In loan mode the type and category rows are omitted, and transactionFormData.expense and
        // category pass through unchanged.
        if (loanAmount == null) {
            ListItem(
                headlineContent = { Text("Type") },
                trailingContent = {
                    IncomeExpenseSwitch(
                        isExpense = transactionFormData.expense,
                        onCheckedChange = { onUpdateData(transactionFormData.copy(expense = it, category = null)) }
                    )}
            )


            ListItem(headlineContent = {
                Text("Category")
            }, trailingContent = {
                CategoryDropdown(
                    onCategoryChange = {
                        onUpdateData(transactionFormData.copy(category = it))
                    },
                    categoryId = transactionFormData.category,
                    isExpense = transactionFormData.expense
                )
            })
        }

        ListItem(headlineContent = {
            Text("Payment Account")
        }, trailingContent = {
            PaymentAccountDropdown(
                selectedId = transactionFormData.paymentAccountId,
                onPick = {
                    onUpdateData(transactionFormData.copy(
                        paymentAccountId = it,
                        paymentMethodId = if (it == transactionFormData.paymentAccountId) transactionFormData.paymentMethodId else null
                    ))
                })
        })

        // Only shown once an account is chosen, so the methods listed are that account's.
        AnimatedVisibility(transactionFormData.paymentAccountId != null) {
            // This dropdown is given the selected account's id. The surrounding AnimatedVisibility
            // only shows it once an account is chosen.
            ListItem(headlineContent = {
                Text("Payment Method")
            }, trailingContent = {
                PaymentMethodDropdown(
                    selectedId = transactionFormData.paymentMethodId,
                    onPick = {
                        onUpdateData(transactionFormData.copy(paymentMethodId = it))
                    },
                    accountId = transactionFormData.paymentAccountId
                )
            })
        }
        // These hints describe the same limits that maxMillis and minMillis put on the date dialog
        // below.
        val showBeforePaymentHint = addToLoan && paymentDate != null
        val showAfterIssuanceHint = !addToLoan && issuanceDate != null
        val showDateHint = showBeforePaymentHint || showAfterIssuanceHint

        ListItem(headlineContent = {
            Text(text = "Transaction date")
        }, modifier = Modifier.clickable {
            // Tapping the row only opens the dialog, and the date changes only when the dialog is
            // confirmed.
            datePickerVisible = true
        }, supportingContent = if (showDateHint) {
            {
                Text(if (showBeforePaymentHint) "Must be before a payment" else "Must be after issuance")
            }
        } else { null }, trailingContent = {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.Start
            ) {
                // A null date is shown as "Now".
                Text(text = transactionFormData.date?.run { DateFormatter.formatDateTime(this)} ?: "Now",
                    style = MaterialTheme.typography.bodyMedium)
                Spacer(modifier = Modifier.width(8.dp))
                Icon(
                    imageVector = ImageVector.vectorResource(R.drawable.round_edit_24),
                    contentDescription = "Edit Icon"
                )
            }
        })

        Text(text = "Attachments", modifier = Modifier.padding(16.dp))
        Spacer(modifier = Modifier.height(8.dp))

        // The image row gets the current assets and reports its updated list back through
        // onUpdateData.
        ImagePickerRow(transactionFormData.assets, onUpdate = {
            onUpdateData(transactionFormData.copy(assets = it))
        })
    }

    if (datePickerVisible) {
        // The picker opens on the stored date, or on the current time when none is set.
        val initialDate = transactionFormData.date ?: Instant.now()
        val defaultPickerDate = initialDate.toEpochMilli()

        // On confirm, the picked milliseconds become an Instant stored in date and the dialog
        // closes. On dismiss, the dialog closes with no data change.
        DateSelectionDialog(
            initialMillis = defaultPickerDate,
            onDismiss = {
                datePickerVisible = false
            },
            onConfirm = {
                val epoch = Instant.ofEpochMilli(it)
                onUpdateData(transactionFormData.copy(date = epoch))
                datePickerVisible = false
            },
            timeSelection = true,
            maxMillis = if (addToLoan && paymentDate != null) paymentDate.toEpochMilli() else Instant.now().toEpochMilli(),
            minMillis = if (!addToLoan && issuanceDate != null) issuanceDate.toEpochMilli() else null)
    }
}
