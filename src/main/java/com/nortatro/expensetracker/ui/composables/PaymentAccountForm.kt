/*
 * Builds a Compose form that creates a new payment account or edits an existing one, keeping the
 * name, icon and loading flag in remembered state. Typing and icon picks only change that state.
 * Pressing the button launches handleSubmit in a coroutine, which writes the account through the
 * payments repository, mirrors the change into the AppState caches and then hands the saved entity
 * to onSubmit. Whether it adds or updates is fixed by whether existingAccount was given.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.payment.PaymentAccountEntity
import com.nortatro.expensetracker.store.AppState
import java.util.UUID
import kotlinx.coroutines.launch
import androidx.compose.runtime.rememberCoroutineScope

@Composable
fun PaymentAccountForm(
    existingAccount: PaymentAccountEntity? = null,
    initialData: PaymentAccountFormData? = null,
    onSubmit: (PaymentAccountEntity) -> Unit = {}
) {
    val context = LocalContext.current
    val appDataContainer = AppDataContainer(context)
    val loading = remember { mutableStateOf(false) }
    // Initial values come from existingAccount first, then initialData, else an empty name and no
    // icon. Because remember computes this only once, later changes to these parameters do not
    // reset what the user has typed.
    val accountData = remember {
        mutableStateOf(
            existingAccount?.let { PaymentAccountFormData(name = it.name, icon = it.iconRes) }
                ?: initialData ?: PaymentAccountFormData(name = "", icon = null)
        )
    }
    val coroutineScope = rememberCoroutineScope()
    val isUpdateMode = existingAccount != null
    // A name of only spaces counts as blank, so "  " keeps the button disabled.
    val isSubmitEnabled = accountData.value.name.isNotBlank() && !loading.value

    suspend fun handleSubmit() {
        // The loading check stops a second tap from starting another write while the first is
        // still running.
        if (!isSubmitEnabled || loading.value) return

        // With no selected user or a null id, it returns before loading is set, so the form stays
        // editable and nothing is saved.
        val user = AppState.selectedUser ?: return
        val userId = user.id ?: return

        loading.value = true
        val submitData = accountData.value
        val paymentsRepository = appDataContainer.paymentsRepository

        if (isUpdateMode) {
            // The copy keeps the existing id and userId and replaces only the name and icon.
            val updated = existingAccount!!.copy(name = submitData.name, iconRes = submitData.icon)
            paymentsRepository.updatePaymentAccount(updated)
            // Update AppState global cache
            AppState.paymentAccounts = AppState.paymentAccounts.map {
                if (it.id == updated.id) updated else it
            }
            onSubmit(updated)
        } else {
            val newAccount = PaymentAccountEntity(
                id = UUID.randomUUID(),
                name = submitData.name,
                iconRes = submitData.icon,
                userId = userId
            )
            paymentsRepository.insertPaymentAccount(newAccount)
            // Update AppState global cache
            AppState.paymentAccounts = AppState.paymentAccounts + newAccount
            // Update accountMethodIdsMap
            AppState.accountMethodIdsMap =
                AppState.accountMethodIdsMap.toMutableMap().apply {
                    put(newAccount.id, emptyList())
                }
            onSubmit(newAccount)
        }
        // loading is cleared only after onSubmit has returned.
        loading.value = false
    }

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        OutlinedTextField(
            value = accountData.value.name,
            onValueChange = { if (it.length <= 30) accountData.value = accountData.value.copy(name = it) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            textStyle = MaterialTheme.typography.bodyMedium,
            label = { Text("Name") },
            singleLine = true
        )
        // With empty content and a transparent container, this item only adds blank space between
        // the field and the icon picker.
        ListItem(
            headlineContent = { },
            colors = ListItemDefaults.colors(containerColor = Color.Transparent)
        )
        IconPicker(
            picked = accountData.value.icon,
            color = MaterialTheme.colorScheme.primary,
            onPick = { accountData.value = accountData.value.copy(icon = it) }
        )
        Spacer(modifier = Modifier.height(16.dp))
        Button(
            onClick = { coroutineScope.launch { handleSubmit() } },
            modifier = Modifier
                .padding(horizontal = 16.dp)
                .fillMaxWidth(),
            enabled = isSubmitEnabled
        ) {
            Text(text = if (isUpdateMode) "Update" else "Add")
        }
        Spacer(modifier = Modifier.height(16.dp))
    }
}
