package com.nortatro.expensetracker.ui.composables

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable

/**
 * Plain confirmation dialog. Dismissing (outside tap, back, "No") calls onDismiss; "Yes" calls
 * onConfirm. Closing the dialog is left to the caller's callbacks.
 */
@Composable
fun CustomAlertDialog(
    title: String,
    body: String,
    onDismiss: () -> Unit,
    onConfirm: () -> Unit,
) {
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(onClick = onConfirm) {
                Text("Yes")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text("No")
            }
        },
        title = { Text(title) },
        text = { Text(body) },
    )
}
