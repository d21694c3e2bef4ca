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

import com.nortatro.expensetracker.data.payment.PaymentMethodEntity

import java.util.UUID

// Bottom sheet component for adding or updating a payment method of one payment account
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PaymentMethodFormBottomSheet(
    paymentMethod: PaymentMethodEntity? = null, // Payment method entity for update mode (null for add mode)
    accountId: UUID, // Payment account a new method is attached to
    initialData: PaymentMethodFormData? = null, // Payment method data for form pre-population
    onSubmit: (PaymentMethodEntity) -> Unit = {}, // Callback for when payment method is submitted
    onDismissRequest: () -> Unit // Callback for when sheet is dismissed
) {
    // Only paymentMethod decides the mode; initialData on its own still shows the Add title.
    val isForUpdate = paymentMethod != null
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Submitting never closes the sheet here; the caller must hide it from onSubmit or
    // onDismissRequest.
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = sheetState
    ) {
        Column {
            Text(
                "${if (isForUpdate) "Update" else "Add"} Payment Method",
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.padding(horizontal = 16.dp)
            )

            Spacer(Modifier.height(16.dp))

            LazyColumn(modifier = Modifier.padding(horizontal = 16.dp)) {
                item {
                    PaymentMethodForm(
                        paymentMethod,
                        accountId,
                        initialData,
                        onSubmit
                    )
                    Spacer(Modifier.height(16.dp))
                }
            }
        }
    }
}
