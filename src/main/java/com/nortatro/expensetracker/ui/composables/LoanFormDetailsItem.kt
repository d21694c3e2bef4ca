/*
 * Renders the lower part of a loan form from a LoanFormData value: an optional rejection reason, a
 * description field and, outside editing, attachment picking. Each edit hands onUpdateData a copy
 * of data with one property replaced. The caller must pass the updated value back for the change
 * to appear.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.unit.dp

@Composable
internal fun LoanFormFooterContent(
    data: LoanFormData,
    onUpdateData: (LoanFormData) -> Unit,
    focusManager: FocusManager,
    isEditing: Boolean
) {
    Column {
        // The rejection reason field appears only when a rejection date is set; a null reason
        // shows as an empty field.
        if (data.rejectedDate != null) {
            OutlinedTextField(
                value = data.rejectedReason ?: "",
                onValueChange = { onUpdateData(data.copy(rejectedReason = it)) },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 0.dp),
                label = { Text("Rejection Reason") }
            )
            Spacer(modifier = Modifier.height(8.dp))
        }

        OutlinedTextField(
            value = data.description ?: "",
            onValueChange = { onUpdateData(data.copy(description = it)) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 0.dp),
            label = { Text("Description") },
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            maxLines = 5,
        )
        // The attachments heading and picker appear only while isEditing is false.
        if (!isEditing) {
            Text("Attachments", modifier = Modifier.padding(16.dp))
            Spacer(modifier = Modifier.height(8.dp))
            ImagePickerRow(
                assets = data.assets,
                onUpdate = { onUpdateData(data.copy(assets = it)) }
            )
        }
    }
}
