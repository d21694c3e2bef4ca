/*
 * Builds the column-mapping section of the import screen, with one row for each entry of
 * fieldsList. Each row has a dropdown that picks a CSV column index for that field, and shows
 * either that field's error or its description below. Once the Date field has a column, a date
 * format row animates in, and once Category has one, the category strategy row appears. All
 * choices go into the caller's mutable map and states, which the import button reads later.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import com.nortatro.expensetracker.ui.composables.DropdownInputItem

@Composable
fun LazyItemScope.ColumnMappingItem(
    cols: SnapshotStateList<String>,
    colsType: SnapshotStateList<ColDataType>,
    fieldColMap: MutableMap<Field, Int?>,
    colErrors: Map<Field, String?>,
    dateFormat: MutableState<String>,
    detectedDateFormat: MutableState<String?>,
    datePickerOpen: MutableState<Boolean>,
    categoryStrategy: MutableState<CategoryStrategy>,
) {
    // Each item's value is the column's position, so fieldColMap stores indexes into cols. For
    // example, a Numeric column "Amount" at index 2 is shown as "Amount (Numeric)" and stored as
    // 2. colsType is read at the same index, so it must be at least as long as cols.
    val colItems = cols.mapIndexed { i, name ->
        DropdownInputItem(i, "$name${
            if (colsType[i] == ColDataType.Numeric) " (Numeric)" else ""
        }")
    }
    // Auto stores the AUTO marker, so the detected format is used at import time. Custom stores an
    // empty string in place of a pattern.
    val dateFormatItems = listOf(
        DropdownInputItem(DateFormatConfig.AUTO, "Auto"),
        DropdownInputItem("", "Custom"),
    )
    val categoryDropdowns = listOf(
        DropdownInputItem(CategoryStrategy.Create, "Create New"),
        DropdownInputItem(CategoryStrategy.Merge, "Merge"),
    )

    HorizontalDivider()
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        ListItem(
            headlineContent = { Text("Column Mapping") },
            supportingContent = { Text("Map CSV columns to expense fields") }
        )

        fieldsList.forEach { field ->
            ListItem(
                headlineContent = {
                    Text(
                        text = field.label + if (field.isOptional) " (Optional)" else "",
                    )
                },
                supportingContent = {
                    Text(
                        text = colErrors[field] ?: field.description,
                        color = if (colErrors[field] != null) {
                            MaterialTheme.colorScheme.error
                        } else {
                            Color.Unspecified
                        },
                    )
                },
                trailingContent = {
                    // Reads and writes go straight to this field's entry in fieldColMap
                    FieldColumnDropdown(fieldColMap, field, colItems)()
                }
            )
            // Shown only on the Date row, and only once a column is chosen for it. The
            // detected-format hint appears only while Auto is selected and detection has produced
            // a value.
            AnimatedVisibility(visible = field == Field.Date && fieldColMap[field] != null) {
                ListItem(
                    headlineContent = {
                        Text("Date Format")
                    },
                    supportingContent = {
                        if (dateFormat.value == DateFormatConfig.AUTO && detectedDateFormat.value != null) {
                            Text("Auto detected: ${detectedDateFormat.value}")
                        }
                        DateFormatDropdown(dateFormatItems, dateFormat, datePickerOpen)()
                    }
                )
            }
            // Shown only on the Category row after it is mapped, because the strategy matters only
            // when categories come from the CSV.
            AnimatedVisibility(visible = field == Field.Category && fieldColMap[field] != null) {
                CategoryListItem(
                    categoryStrategy = categoryStrategy,
                    categoryDropdowns = categoryDropdowns,
                )
            }
        }
    }
    HorizontalDivider()
}
