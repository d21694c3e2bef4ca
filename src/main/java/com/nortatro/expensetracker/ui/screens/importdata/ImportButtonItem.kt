/*
 * Renders the Import Data button, which is enabled only while every value in colErrors is null. A
 * click sets loading and passes the current strategy, header flag, field-to-column map and
 * resolved date format to onDone.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun LazyItemScope.ImportButtonItem(
    colErrors: Map<Field, String?>,
    onDone: (
        categoryStrategy: CategoryStrategy,
        hasHeader: Boolean,
        fieldColMap: Map<Field, Int?>,
        dateFormat: String,
    ) -> Unit,
    loading: MutableState<Boolean>,
    dateFormat: MutableState<String>,
    categoryStrategy: MutableState<CategoryStrategy>,
    hasHeader: MutableState<Boolean>,
    skipFirstRow: MutableState<Boolean>,
    fieldColMap: Map<Field, Int?>,
    detectedDateFormat: MutableState<String?>,
) {
    Button(
        onClick = remember(onDone) {
            {
                loading.value = true
                // A true skipFirstRow is reported as hasHeader true, just like a real header. With
                // Auto selected, the detected format is passed instead, and it must be non-null
                // here or the non-null assertion throws.
                onDone(
                    categoryStrategy.value,
                    hasHeader.value || skipFirstRow.value,
                    fieldColMap,
                    if (dateFormat.value == DateFormatConfig.AUTO) detectedDateFormat.value!!
                    else dateFormat.value
                )
            }
        },
        modifier = Modifier
            .padding(16.dp)
            .fillMaxWidth(),
        enabled = colErrors.values.all { it == null },
    ) {
        Text("Import Data")
    }
}
