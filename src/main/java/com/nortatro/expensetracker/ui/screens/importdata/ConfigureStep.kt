/*
 * Builds the import configuration step, where the user previews the parsed rows, says whether the
 * first row is a header or should be skipped, maps columns to fields and picks a date format.
 * ConfigureStep keeps every choice in remembered Compose state and derives column types, column
 * titles and a detected date format in LaunchedEffect blocks keyed on the data and the toggles.
 * The same state holders are passed by reference to lazyListContent, whose items read and write
 * them. A toggle flip therefore reruns the matching effects, and the validation errors are
 * recomputed on recomposition. onDone is not called here; it is handed on to the import button
 * item.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.ui.composables.DateFormatBottomSheet

/**
 * The fields a column can be mapped to, in display order.
 */
internal val fieldsList = listOf(
    Field.Amount,
    Field.Date,
    Field.Label,
    Field.Description,
    Field.Category,
)

/**
 * Requires data to hold at least one row, since several effects read data[0] without a check.
 */
@Composable
internal fun ConfigureStep(
    dataType: ImportDataType,
    fileUri: Uri,
    data: List<List<String>>,
    onBack: () -> Unit,
    onDone: (
        categoryStrategy: CategoryStrategy,
        hasHeader: Boolean,
        fieldColMap: Map<Field, Int?>,
        dateFormat: String,
    ) -> Unit,
) {
    val context = LocalContext.current
    val hasHeader = remember { mutableStateOf(false) }
    val dateFormat = remember { mutableStateOf(DateFormatConfig.AUTO) }
    val skipFirstRow = remember { mutableStateOf(false) }
    val detectedDateFormat = remember { mutableStateOf<String?>("") }
    val loading = remember { mutableStateOf(false) }
    val categoryStrategy = remember { mutableStateOf(CategoryStrategy.Merge) }
    val showDateFormatSheet = remember { mutableStateOf(false) }
    // Types judged from the rows after the first; headerColsType judges the first row alone, and
    // colsType merges the two according to the toggles.
    val dataColsType = remember { mutableStateListOf<ColDataType>() }
    val headerColsType = remember { mutableStateListOf<ColDataType>() }
    val colsType = remember { mutableStateListOf<ColDataType>() }
    val cols = remember { mutableStateListOf<String>() }
    // Every field starts unmapped, and a null index means "no column"; getColErrors relies on
    // Amount being present as a key.
    val fieldColMap = remember {
        mutableStateMapOf<Field, Int?>(
            Field.Amount to null,
            Field.Date to null,
            Field.Label to null,
            Field.Description to null,
            Field.Category to null,
        )
    }

    //
    // Hooks
    //

    BackHandler {
        onBack()
    }

    // Get file name
    val fileName = fileNameFromUri(context, fileUri)

    // Marks every column whose value in the row is not a number as alphanumeric
    fun updateTypesWithRow(
        row: List<String>,
        types: MutableList<ColDataType>,
    ): MutableList<ColDataType> {
        row.forEachIndexed { index, value ->
            if (value.toBigDecimalOrNull() == null) {
                types[index] = ColDataType.Alphanumeric
            }
        }
        return types
    }

    // Detect column type
    LaunchedEffect(data) {
        // Every column starts Numeric and can only be downgraded. Row 0 is excluded here and
        // handled by the header effect.
        var types = MutableList(data.get(0).size) { ColDataType.Numeric }
        for (row in data.slice(1..<data.size)) {
            if (types.isEmpty()) {
                break
            }
            // The inner loop only checks whether any column is still Numeric; if so, the whole row
            // is applied once and the loop breaks. Once all columns are Alphanumeric, later rows
            // are not parsed.
            for (type in types) {
                if (type == ColDataType.Alphanumeric) {
                    continue
                }
                types = updateTypesWithRow(row, types)
                break
            }
        }
        dataColsType.clear()
        dataColsType.addAll(types)
    }

    // Detect header type
    LaunchedEffect(data) {
        val types = MutableList(data.get(0).size) { ColDataType.Numeric }
        // Example: first row ["Amount","Note"] gives [Alphanumeric, Alphanumeric], which only
        // counts when the first row is treated as data.
        updateTypesWithRow(data.get(0), types)
        headerColsType.clear()
        headerColsType.addAll(types)
    }

    // Detect date format
    LaunchedEffect(
        data,
        fieldColMap[Field.Date],
        skipFirstRow.value,
        hasHeader.value
    ) {
        val dateCol = fieldColMap[Field.Date]
        if (dateCol != null) {
            // With a header or a skipped first row the sample is the second row. If there is no
            // second row, detection is skipped and the previous result stays.
            val row = if (hasHeader.value || skipFirstRow.value) {
                // The early return leaves detectedDateFormat at its previous value rather than
                // clearing it.
                if (data.size >= 2) data[1] else return@LaunchedEffect
            } else {
                data[0]
            }
            val testVal = row[dateCol];
            try {
                detectedDateFormat.value =
                    DateFormatDetector.detectPattern(testVal)
            } catch (e: Exception) {
                // Any failure from the detector becomes null, which getColErrors reports as an
                // invalid date format while the format is AUTO.
                detectedDateFormat.value = null
            }
        }
    }

    // Get final columns
    LaunchedEffect(
        hasHeader.value,
        skipFirstRow.value,
        dataColsType,
        headerColsType
    ) {
        colsType.clear()
        val effective = dataColsType.toMutableList()
        // The first row only contributes its types when it is imported as data. Example: rows
        // [["Amount"],["12.5"],["8"]] give data [Numeric] and header [Alphanumeric]. With both
        // toggles off the column ends up Alphanumeric and Amount fails, but with a header it stays
        // Numeric.
        if (!hasHeader.value && !skipFirstRow.value) {
            for (i in 0 until dataColsType.size) {
                if (headerColsType[i] == ColDataType.Alphanumeric) {
                    effective[i] = ColDataType.Alphanumeric
                }
            }
        }
        colsType.addAll(effective)
    }

    // Column titles
    LaunchedEffect(hasHeader.value, skipFirstRow.value) {
        cols.clear()
        val row = data[0]
        // With the first row skipped, its values are not used as titles even if hasHeader is on,
        // so the generic names "Column 1", "Column 2" and so on are used.
        if (hasHeader.value && !skipFirstRow.value) {
            cols.addAll(row)
        } else {
            cols.addAll(List(row.size) { "Column ${it + 1}" })
        }
    }

    //
    // Helpers
    //

    fun getColErrors(): Map<Field, String> {
        val errors = mutableMapOf<Field, String>()
        // Errors are keyed by field, and a later check overwrites an earlier one for the same
        // field. Only Amount is mandatory; the other fields are validated only once a column is
        // chosen.
        fieldColMap.forEach { (field, index) ->
            run {
                if (field == Field.Amount && index == null) errors[field] = "Required"
            }

            if (index != null) {
                val numeric = colsType[index] == ColDataType.Numeric

                // A date column fails only under AUTO with no detected pattern; a format picked in
                // the sheet bypasses detection entirely.
                if (field == Field.Date && detectedDateFormat.value.isNullOrEmpty() && dateFormat.value == DateFormatConfig.AUTO) errors[field] =
                    "Date format is invalid"
                if (field == Field.Amount && !numeric) errors[field] = "Amount must be numeric"
            }
        }
        return errors
    }

    // Recomputed on every recomposition, so it always reflects the current state, toggles and
    // detection result.
    val colErrors = getColErrors()

    //
    // Compose
    //

    LazyColumn(
        content = ConfigureStepLazyListLambda(
            data, onBack, fileName, skipFirstRow, hasHeader, colsType, cols, fieldColMap, colErrors,
            dateFormat, detectedDateFormat, showDateFormatSheet, categoryStrategy, onDone, loading
        )
    )

    // The sheet's result replaces dateFormat, while dismissing it returns to AUTO so detection
    // applies again.
    if (showDateFormatSheet.value) {
        DateFormatBottomSheet(
            onSubmit = { formatData ->
                fun buildDateFormat(): String {
                    val y = if (formatData.yearFourDigits) "yyyy" else "yy"
                    // The order pattern carries {sep} and {yyyy} placeholders that are filled with
                    // the chosen separator and the two- or four-digit year token.
                    val base = formatData.dateOrder.pattern
                        .replace("{sep}", formatData.dateSeparator)
                        .replace("{yyyy}", y)

                    val hh = if (formatData.use24HourFormat) "HH" else "hh"
                    val amPm = if (formatData.use24HourFormat) "" else " a"
                    // Example: separator ":", 12-hour clock with seconds gives the time part
                    // "hh:mm:ss a", appended to the date part after a space when includeTime is
                    // set.
                    val sec = if (formatData.includeSeconds)
                        "${formatData.timeSeparator}ss"
                    else
                        ""
                    val timePart = "$hh${formatData.timeSeparator}mm$sec$amPm"
                    return if (formatData.includeTime) "$base $timePart" else base
                }

                dateFormat.value = buildDateFormat()
                showDateFormatSheet.value = false
            },
            onDismissRequest = {
                dateFormat.value = DateFormatConfig.AUTO
                showDateFormatSheet.value = false
            },
        )
    }
}

/**
 * The configure step's list: file header, preview card, header toggles, column mapping and the
 * import button.
 */
internal fun lazyListContent(
    data: List<List<String>>,
    onBack: () -> Unit,
    fileName: String?,
    skipFirstRow: MutableState<Boolean>,
    hasHeader: MutableState<Boolean>,
    colsType: SnapshotStateList<ColDataType>,
    cols: SnapshotStateList<String>,
    fieldColMap: SnapshotStateMap<Field, Int?>,
    colErrors: Map<Field, String>,
    dateFormat: MutableState<String>,
    detectedDateFormat: MutableState<String?>,
    showDateFormatSheet: MutableState<Boolean>,
    categoryStrategy: MutableState<CategoryStrategy>,
    onDone: (
        categoryStrategy: CategoryStrategy,
        hasHeader: Boolean,
        fieldColMap: Map<Field, Int?>,
        dateFormat: String,
    ) -> Unit,
    loading: MutableState<Boolean>,
    scope: LazyListScope,
) {
    // Items appear in this order: file header, preview card, the two toggles, column mapping and
    // the import button. All of them share the caller's state objects, so changes made in any item
    // are seen by the others.
    with(scope) {
        item {
            ConfigureStepListItem(
                onBack = onBack, fileName = fileName
            )(this)
        }
        item {
            OutlinedCard(modifier = Modifier.padding(16.dp)) {
                // The invocation on this applies the returned content lambda inside the card's
                // column scope.
                ConfigureStepCardContent(
                    data = data,
                    skipFirstRow = skipFirstRow,
                    hasHeader = hasHeader,
                    colsType = colsType
                )(this)
            }
        }

        // With a single row, skipping it or treating it as a header would leave nothing to import,
        // so the toggles are hidden.
        if (data.size > 1) {
            item { SkipFirstRowToggle(skipFirstRow) }
            item { HeaderToggle(hasHeader, skipFirstRow) }
        }

        item {
            ColumnMappingItem(
                cols = cols,
                colsType = colsType,
                fieldColMap = fieldColMap,
                colErrors = colErrors,
                dateFormat = dateFormat,
                detectedDateFormat = detectedDateFormat,
                datePickerOpen = showDateFormatSheet,
                categoryStrategy = categoryStrategy
            )
        }

        item {
            // The import item receives both the chosen and the detected date format together with
            // onDone, so the final values are assembled there.
            ImportButtonItem(
                colErrors = colErrors,
                onDone = onDone,
                loading = loading,
                dateFormat = dateFormat,
                categoryStrategy = categoryStrategy,
                hasHeader = hasHeader,
                skipFirstRow = skipFirstRow,
                fieldColMap = fieldColMap,
                detectedDateFormat = detectedDateFormat
            )
        }
    }
}

/**
 * Switch for leaving the first row out of the import.
 */
@Composable
internal fun SkipFirstRowToggle(skipFirstRow: MutableState<Boolean>) {
    ListItem(
        headlineContent = { Text("Skip First Row") },
        supportingContent = { Text("The first row is not imported") },
        trailingContent = {
            Switch(
                checked = skipFirstRow.value,
                onCheckedChange = { skipFirstRow.value = it }
            )
        }
    )
}

/**
 * Switch for a first row that holds the column titles. With the first row skipped it does not
 * apply, so it is disabled.
 */
@Composable
internal fun HeaderToggle(hasHeader: MutableState<Boolean>, skipFirstRow: MutableState<Boolean>) {
    ListItem(
        headlineContent = { Text("First Row Is Header") },
        supportingContent = { Text("Column titles are taken from the first row") },
        trailingContent = {
            Switch(
                checked = hasHeader.value,
                onCheckedChange = { hasHeader.value = it },
                enabled = !skipFirstRow.value
            )
        }
    )
}
