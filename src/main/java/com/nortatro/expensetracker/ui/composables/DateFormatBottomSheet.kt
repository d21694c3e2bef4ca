/*
 * Shows a modal bottom sheet where the user edits a DateFormatData and sees today's date rendered
 * with the resulting pattern. The sheet keeps its own working copy in state. Each control gets the
 * current copy and reports an edited copy through onChange, which replaces that state.
 * buildDatePattern turns the copy into a SimpleDateFormat pattern, and a derived state formats the
 * current time with it. Nothing leaves the sheet until Submit hands the working copy to onSubmit;
 * dismissing only calls onDismissRequest.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuBoxScope
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateFormatBottomSheet(
    data: DateFormatData = DateFormatData(),
    onSubmit: (DateFormatData) -> Unit = {},
    onDismissRequest: () -> Unit
) {
    // The remember has no key, so a different data argument after the first composition is ignored
    // and the sheet keeps editing its own copy. Controls edit through copy(), so each change
    // replaces the whole object, which is what makes the derived states below recompute.
    var formatSettings by remember { mutableStateOf(data) }
    // Because this reads formatSettings inside derivedStateOf, the pattern is rebuilt only when
    // the settings object is replaced, not on every recomposition.
    val datePattern by remember { derivedStateOf { buildDatePattern(formatSettings) } }
    // The preview depends on datePattern, so it is recomputed only when the pattern changes.
    // Date() is read at that moment, so the shown time does not tick forward while the sheet stays
    // open.
    val previewDate by remember {
        derivedStateOf {
            try {
                // SimpleDateFormat throws for a pattern it cannot parse, and the catch turns any
                // such failure into placeholder text instead of crashing the sheet.
                SimpleDateFormat(datePattern, Locale.getDefault()).format(Date())
            } catch (e: Exception) {
                "Invalid format"
            }
        }
    }
    // Each dropdown has its own expanded flag, so opening one list does not open or close the
    // others.
    var isDateSeparatorExpanded by remember { mutableStateOf(false) }
    var isDateOrderExpanded by remember { mutableStateOf(false) }
    var isTimeSeparatorExpanded by remember { mutableStateOf(false) }
    // The date separators include a space, which separatorLabel shows as "Space". The time
    // separators offer no dash.
    val dateSeparators = listOf("/", "-", ".", " ")
    val timeSeparators = listOf(":", ".", " ")
    ModalBottomSheet(
        onDismissRequest = onDismissRequest,
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ) {
        Column(modifier = Modifier.padding(bottom = 32.dp)) {
            Text(
                text = "Date Format Settings",
                style = MaterialTheme.typography.headlineSmall,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
            Spacer(modifier = Modifier.height(16.dp))
            ListItem(
                headlineContent = { DateFormatBottomSheetHeadline() },
                supportingContent = {
                    DateFormatBottomSheetPreview(previewDate)
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
            )
            Spacer(modifier = Modifier.height(8.dp))
            ListItem(
                headlineContent = { DateFormatBottomSheetYearDigits() },
                trailingContent = { DateFormatBottomSheetYearDigitsToggle(formatSettings) { formatSettings = it } },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
            )
            // The separator field is an extension on ExposedDropdownMenuBoxScope, so it must be
            // called inside this box to use menuAnchor and ExposedDropdownMenu.
            ExposedDropdownMenuBox(
                expanded = isDateSeparatorExpanded,
                onExpandedChange = { isDateSeparatorExpanded = it },
                modifier = Modifier.padding(horizontal = 16.dp)
            ) {
                DateFormatBottomSheetDateSeparators(
                    formatSettings,
                    isDateSeparatorExpanded,
                    dateSeparators,
                    onChange = { formatSettings = it },
                    onExpandedChange = { isDateSeparatorExpanded = it }
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            ExposedDropdownMenuBox(
                expanded = isDateOrderExpanded,
                onExpandedChange = { isDateOrderExpanded = it },
                modifier = Modifier.padding(horizontal = 16.dp)
            ) {
                DateFormatBottomSheetDateOrder(
                    formatSettings,
                    isDateOrderExpanded,
                    onChange = { formatSettings = it },
                    onExpandedChange = { isDateOrderExpanded = it }
                )
            }
            Spacer(modifier = Modifier.height(8.dp))
            ListItem(
                headlineContent = { DateFormatBottomSheetIncludeTime() },
                supportingContent = { DateFormatBottomSheetTimeHint(formatSettings) },
                trailingContent = {
                    DateFormatBottomSheetTimeToggle(formatSettings) { formatSettings = it }
                },
                colors = ListItemDefaults.colors(containerColor = Color.Transparent)
            )
            // The time controls appear only while includeTime is on. Their values stay in
            // formatSettings while hidden, but buildDatePattern ignores them then.
            AnimatedVisibility(visible = formatSettings.includeTime) {
                DateFormatBottomSheetTimeOptions(
                    formatSettings,
                    isTimeSeparatorExpanded,
                    timeSeparators,
                    onChange = { formatSettings = it },
                    onExpandedChange = { isTimeSeparatorExpanded = it }
                )
            }
            Spacer(modifier = Modifier.height(16.dp))
            // The button only calls onSubmit with the working copy. Closing the sheet is left to
            // the caller.
            Button(
                onClick = { onSubmit(formatSettings) },
                modifier = Modifier
                    .padding(horizontal = 16.dp)
                    .fillMaxWidth()
            ) {
                DateFormatBottomSheetSubmitLabel()
            }
        }
    }
}
// Fills the "{sep}" and "{yyyy}" placeholders of the chosen date order and appends the time part if enabled.
private fun buildDatePattern(format: DateFormatData): String {
    // Example: with yearFourDigits off, "{yyyy}" becomes "yy", so a year of 2024 previews as "24".
    val yearFormat = if (format.yearFourDigits) "yyyy" else "yy"
    // replace swaps every occurrence, so an order pattern with two "{sep}" markers gets the chosen
    // separator in both places.
    val datePattern = format.dateOrder.pattern
        .replace("{sep}", format.dateSeparator)
        .replace("{yyyy}", yearFormat)
    // With time off, the pattern is only the date part, and no time separator or clock setting has
    // any effect.
    if (!format.includeTime) return datePattern
    val hourFormat = if (format.use24HourFormat) "HH" else "hh"
    // The " a" AM/PM marker is added only for the 12-hour "hh" clock, since without it morning and
    // evening times would read the same.
    val amPm = if (format.use24HourFormat) "" else " a"
    val seconds = if (format.includeSeconds) "${format.timeSeparator}ss" else ""
    // Example: date part D, 12-hour clock, seconds on, separator ":" gives "D hh:mm:ss a". A
    // 24-hour clock, no seconds and "." gives "D HH.mm".
    return "$datePattern $hourFormat${format.timeSeparator}mm$seconds$amPm"
}

@Composable
private fun DateFormatBottomSheetHeadline() {
    Text("Preview")
}

@Composable
private fun DateFormatBottomSheetPreview(previewDate: String) {
    Text(previewDate, style = MaterialTheme.typography.titleMedium)
}

@Composable
private fun DateFormatBottomSheetYearDigits() {
    Text("Four-Digit Year")
}

/**
 * Switches the year between four digits (yyyy) and two (yy).
 */
@Composable
private fun DateFormatBottomSheetYearDigitsToggle(
    settings: DateFormatData,
    onChange: (DateFormatData) -> Unit
) {
    // The switch shows the stored flag and reports a copy with the flag flipped.
    Switch(
        checked = settings.yearFourDigits,
        onCheckedChange = { onChange(settings.copy(yearFourDigits = it)) }
    )
}

// A space separator is shown by name, since a blank field would read as no separator.
private fun separatorLabel(separator: String) = if (separator == " ") "Space" else separator

/**
 * Read-only field with the picked separator, opening the list of separators.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.DateFormatBottomSheetSeparatorField(
    label: String,
    separator: String,
    expanded: Boolean,
    separators: List<String>,
    onPick: (String) -> Unit,
    onExpandedChange: (Boolean) -> Unit
) {
    // The field is read-only with a no-op onValueChange, so the value changes only by picking from
    // the menu. PrimaryNotEditable makes a tap on the field toggle the menu instead of opening a
    // keyboard.
    OutlinedTextField(
        value = separatorLabel(separator),
        onValueChange = {},
        readOnly = true,
        label = { Text(label) },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
        modifier = Modifier
            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
            .fillMaxWidth()
    )
    // Tapping outside the menu only collapses it and leaves the separator unchanged.
    ExposedDropdownMenu(
        expanded = expanded,
        onDismissRequest = { onExpandedChange(false) }
    ) {
        // Each option first reports the pick and then collapses the menu, so the field shows the
        // new separator once the menu closes.
        separators.forEach { option ->
            DropdownMenuItem(
                text = { Text(separatorLabel(option)) },
                onClick = {
                    onPick(option)
                    onExpandedChange(false)
                }
            )
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.DateFormatBottomSheetDateSeparators(
    settings: DateFormatData,
    expanded: Boolean,
    separators: List<String>,
    onChange: (DateFormatData) -> Unit,
    onExpandedChange: (Boolean) -> Unit
) {
    // The shared separator field is reused here, with picks written into dateSeparator.
    DateFormatBottomSheetSeparatorField(
        label = "Date Separator",
        separator = settings.dateSeparator,
        expanded = expanded,
        separators = separators,
        onPick = { onChange(settings.copy(dateSeparator = it)) },
        onExpandedChange = onExpandedChange
    )
}

/**
 * Read-only field with the picked date order, opening the list of orders.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ExposedDropdownMenuBoxScope.DateFormatBottomSheetDateOrder(
    settings: DateFormatData,
    expanded: Boolean,
    onChange: (DateFormatData) -> Unit,
    onExpandedChange: (Boolean) -> Unit
) {
    // The layout matches the separator field, but the value is the order's displayName and the
    // options come from DateOrder instead of a list of strings.
    OutlinedTextField(
        value = settings.dateOrder.displayName,
        onValueChange = {},
        readOnly = true,
        label = { Text("Date Order") },
        trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded = expanded) },
        modifier = Modifier
            .menuAnchor(MenuAnchorType.PrimaryNotEditable)
            .fillMaxWidth()
    )
    ExposedDropdownMenu(
        expanded = expanded,
        onDismissRequest = { onExpandedChange(false) }
    ) {
        // DateOrder.entries lists the orders in their declaration order, which is the order the
        // menu shows them in.
        DateOrder.entries.forEach { order ->
            DropdownMenuItem(
                text = { Text(order.displayName) },
                onClick = {
                    onChange(settings.copy(dateOrder = order))
                    onExpandedChange(false)
                }
            )
        }
    }
}

@Composable
private fun DateFormatBottomSheetIncludeTime() {
    Text("Include Time")
}

@Composable
private fun DateFormatBottomSheetTimeHint(settings: DateFormatData) {
    // The hint follows includeTime, so it changes as soon as the switch beside it is flipped.
    Text(if (settings.includeTime) "Dates carry a time of day" else "Dates only, without a time")
}

@Composable
private fun DateFormatBottomSheetTimeToggle(
    settings: DateFormatData,
    onChange: (DateFormatData) -> Unit
) {
    // Turning this on makes the time options below appear and adds the time part to the preview
    // pattern.
    Switch(
        checked = settings.includeTime,
        onCheckedChange = { onChange(settings.copy(includeTime = it)) }
    )
}

/**
 * The time settings: 24-hour clock, seconds and the time separator.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun DateFormatBottomSheetTimeOptions(
    settings: DateFormatData,
    isTimeSeparatorExpanded: Boolean,
    timeSeparators: List<String>,
    onChange: (DateFormatData) -> Unit,
    onExpandedChange: (Boolean) -> Unit
) {
    // Each control here reports a copy with one field changed, just like the controls in the main
    // sheet.
    Column {
        ListItem(
            headlineContent = { Text("24-Hour Format") },
            trailingContent = {
                Switch(
                    checked = settings.use24HourFormat,
                    onCheckedChange = { onChange(settings.copy(use24HourFormat = it)) }
                )
            },
            colors = ListItemDefaults.colors(containerColor = Color.Transparent)
        )
        ListItem(
            headlineContent = { Text("Include Seconds") },
            trailingContent = {
                Switch(
                    checked = settings.includeSeconds,
                    onCheckedChange = { onChange(settings.copy(includeSeconds = it)) }
                )
            },
            colors = ListItemDefaults.colors(containerColor = Color.Transparent)
        )
        // This dropdown box is nested here rather than in the caller, so it hides with the rest of
        // the time options. The same onExpandedChange drives both the box and the menu inside it.
        ExposedDropdownMenuBox(
            expanded = isTimeSeparatorExpanded,
            onExpandedChange = onExpandedChange,
            modifier = Modifier.padding(horizontal = 16.dp)
        ) {
            // The time separator uses the shared field, with picks written into timeSeparator.
            DateFormatBottomSheetSeparatorField(
                label = "Time Separator",
                separator = settings.timeSeparator,
                expanded = isTimeSeparatorExpanded,
                separators = timeSeparators,
                onPick = { onChange(settings.copy(timeSeparator = it)) },
                onExpandedChange = onExpandedChange
            )
        }
    }
}

@Composable
private fun DateFormatBottomSheetSubmitLabel() {
    Text("Submit")
}
