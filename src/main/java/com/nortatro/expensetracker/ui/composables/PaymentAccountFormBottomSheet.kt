package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.data.payment.PaymentAccountEntity

// Bottom sheet component for adding or updating payment accounts
// Provides a modal interface for payment account management
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentAccountFormBottomSheet(
    paymentAccount: PaymentAccountEntity? = null, // Payment account entity for update mode (null for add mode)
    initialData: PaymentAccountFormData? = null, // Payment account data for form pre-population
    onSubmit: (PaymentAccountEntity) -> Unit = {}, // Callback for when payment account is submitted
    onDismissRequest: () -> Unit // Callback for when sheet is dismissed
) {
    // Only paymentAccount decides the mode; initialData on its own still shows the Add title.
    val isForUpdate = paymentAccount != null // Determine if we're in update mode
    // Skipping the partial state opens the sheet fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true) // Bottom sheet state

    // Submitting never closes the sheet here; the caller must hide it from onSubmit or
    // onDismissRequest.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState
    ) {
        Column {
            // Header title with add/update label
            Text(
                "${if (isForUpdate) "Update" else "Add"} Payment Account",
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.padding(horizontal = 16.dp)
            )

            Spacer(Modifier.height(16.dp))

            // Form content - scrollable list with PaymentAccountForm
            LazyColumn {
                // The whole form is one lazy item, so it scrolls as a single block rather than row
                // by row.
                item {
                    PaymentAccountForm(
                        paymentAccount,
                        initialData,
                        onSubmit // Forward submit callback
                    )
                }
            }
        }
    }
}
