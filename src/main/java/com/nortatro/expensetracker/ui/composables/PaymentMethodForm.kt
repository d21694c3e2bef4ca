/*
 * Shows a form that creates a new payment method or edits an existing one, saves it through the
 * payments repository and mirrors the change into AppState. The fields live in remembered state,
 * filled from entity when editing, otherwise from data or empty strings. The button launches
 * handleSubmit in the composition's coroutine scope, which sets loading, writes to the repository,
 * updates AppState.paymentMethods and then calls onSubmit. New methods are also attached to
 * paymentAccountId, both in the repository and in AppState.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.payment.PaymentMethodEntity
import com.nortatro.expensetracker.store.AppState

import java.util.UUID

import kotlinx.coroutines.launch

@Composable
fun PaymentMethodForm(
    entity: PaymentMethodEntity? = null,
    paymentAccountId: UUID,
    data: PaymentMethodFormData? = null,
    onSubmit: (PaymentMethodEntity) -> Unit = {}
) {

    val context = LocalContext.current
    val container = AppDataContainer(context)

    // Set to true before the repository writes and back to false after onSubmit, so the button
    // stays disabled while a save is running.
    val loading = remember { mutableStateOf(false) }

    // remember has no keys, so entity and data are read only on first composition, and later
    // changes to them do not reset the fields.
    val formData = remember {
        mutableStateOf(
            if (entity != null) {
                // A null description is shown as an empty string, and handleSubmit turns a blank
                // one back into null.
                PaymentMethodFormData(entity.name, entity.description ?: "")
            } else {
                data ?: PaymentMethodFormData("", "")
            }
        )
    }

    val coroutineScope = rememberCoroutineScope()
    val isForUpdate = entity != null
    // Recomputed on each recomposition, so a name of "   " is blank and keeps the button disabled.
    val valid = formData.value.name.isNotBlank() && !loading.value

    suspend fun handleSubmit(
        valid: Boolean,
        formData: MutableState<PaymentMethodFormData>,
        loading: MutableState<Boolean>,
        container: AppDataContainer,
        isForUpdate: Boolean,
        entity: PaymentMethodEntity?,
        paymentAccountId: UUID,
        onSubmit: (PaymentMethodEntity) -> Unit
    ) {
        // The valid value passed in was captured when the click lambda was built, but
        // loading.value is read live, which rejects a second click while a save is still running.
        if (!valid || loading.value) {
            return
        }

        // With no selected user, or a user without an id, this returns before loading is set, so
        // nothing is saved and the form stays usable.
        val user = AppState.selectedUser ?: return
        val userId = user.id ?: return
        val formDataValue = formData.value
        loading.value = true
        val paymentsRepository = container.paymentsRepository

        val newMethod =
            if (isForUpdate) {
                // The !! holds because isForUpdate is exactly entity != null, and copy keeps the
                // id, so the update targets the same row.
                entity!!.copy(
                    name = formDataValue.name,
                    description = formDataValue.description.ifBlank { null }
                )
            } else {
                // A fresh random id, owned by the selected user's id.
                PaymentMethodEntity(
                    UUID.randomUUID(),
                    formDataValue.name,
                    formDataValue.description.ifBlank { null },
                    userId
                )
            }

        val methods = AppState.paymentMethods

        if (isForUpdate) {
            paymentsRepository.updatePaymentMethod(newMethod)
            // Replaces the entry by id and keeps the list order, and if no entry matches, the list
            // is left unchanged.
            val newMethods = methods.map { m -> if (m.id == newMethod.id) newMethod else m }
            AppState.paymentMethods = newMethods
            onSubmit(newMethod)
            loading.value = false
        } else {
            paymentsRepository.insertPaymentMethod(newMethod)

            // Attach method to the payment account
            paymentsRepository.attachMethodToAccount(
                newMethod.id, paymentAccountId
            )

            // AppState changes only after both repository calls return.
            AppState.paymentMethods = (methods + newMethod)
            AppState.attachMethodToAccount(newMethod.id, paymentAccountId)

            onSubmit(newMethod)
            loading.value = false
        }
    }

    Column {

        OutlinedTextField(
            value = formData.value.name,
            onValueChange = { value ->
                // Input longer than the limit is ignored
                if (value.length > 16) return@OutlinedTextField
                formData.value = formData.value.copy(name = value)
            },
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.bodyMedium,
            label = {
                Text("Name *")
            },
            singleLine = true
        )

        Spacer(modifier = Modifier.height(8.dp))

        OutlinedTextField(
            value = formData.value.description,
            onValueChange = { value ->
                if (value.length > 500) return@OutlinedTextField
                formData.value = formData.value.copy(description = value)
            },
            modifier = Modifier.fillMaxWidth(),
            textStyle = MaterialTheme.typography.bodyMedium,
            label = {
                Text("Description (optional)")
            },
            maxLines = 3
        )

        Spacer(modifier = Modifier.height(16.dp))

        Button(
            onClick = {
                coroutineScope.launch {
                    handleSubmit(
                        valid,
                        formData,
                        loading,
                        container,
                        isForUpdate,
                        entity,
                        paymentAccountId,
                        onSubmit
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = valid && !loading.value
        ) {
            // The label follows the mode: "Update" when an entity was given, otherwise "Add".
            Text(if (isForUpdate) "Update" else "Add")
        }
    }
}
