package com.nortatro.expensetracker.ui.composables

import android.text.format.DateFormat
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.util.InstantUtils
import com.nortatro.expensetracker.util.endOfDay
import com.nortatro.expensetracker.util.startOfDay
import java.time.Instant
import java.time.ZoneId
import java.time.ZoneOffset
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes

/**
 * A composable dialog for selecting a date and optionally a time.
 *
 * This dialog first displays a [DatePicker]. If [timeSelection] is true, upon confirmation of the
 * date, it transitions to a [TimePicker] for specifying the time. Both pickers are constrained
 * by `minMillis` and `maxMillis`. If a time is selected that is outside the allowed range for the
 * chosen date, [onPickInvalidTime] is invoked and the range text is shown as an error.
 *
 * @param initialMillis The initial selected time in milliseconds. Defaults to the current time.
 * @param onDismiss Lambda to be invoked when the dialog is dismissed (e.g., by clicking the dismiss button).
 * @param onConfirm Lambda to be invoked with the selected timestamp in milliseconds upon
 * "Confirm" button click (on the time picker step, if applicable).
 * @param timeSelection If true, a time picker will be shown after date selection. Defaults to false.
 * @param maxMillis The maximum selectable timestamp in milliseconds (inclusive of the day portion).
 * Dates after this day are disabled. The time for the selected date is also constrained.
 * @param minMillis The minimum selectable timestamp in milliseconds.
 * Dates before this day are disabled. The time for the selected date is also constrained.
 * @param onPickInvalidTime Lambda invoked with the picked hour and minute when they are outside the allowed range.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DateSelectionDialog(
    initialMillis: Long = Instant.now().toEpochMilli(),
    onDismiss: () -> Unit,
    onConfirm: (Long) -> Unit,
    timeSelection: Boolean = false,
    maxMillis: Long? = null,
    minMillis: Long? = null,
    onPickInvalidTime: (hour: Int, minute: Int) -> Unit = { _, _ -> },
) {
    // This is used only to seed the time picker with the initial hour and minute in the system
    // zone.
    val localTime = Instant.ofEpochMilli(initialMillis).atZone(ZoneId.systemDefault())
    
    val maxLocal = maxMillis?.let { InstantUtils.utcMsToLocal(it) }
    val minLocal = minMillis?.let { InstantUtils.utcMsToLocal(it) }

    val datePickerState = rememberDatePickerState(
        initialSelectedDateMillis = InstantUtils.utcMsToLocal(initialMillis),
        selectableDates = object : SelectableDates {
            override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                // The picker's dates are UTC midnights, the same form as the local bounds' days.
                val localMs = utcTimeMillis
                // Both helpers return true when the date breaks the limit, so true here means not
                // selectable.
                val isMaxViolation = isAfterMaxDay(maxLocal, localMs)
                val isMinViolation = isBeforeMinDay(minLocal, localMs)

                // Date is selectable if it does NOT violate max constraint
                // AND does NOT violate min constraint
                return !isMaxViolation && !isMinViolation
            }
        }
    )
    // Only the confirm button sets this to true, and only when timeSelection is set.
    var isTimeStep by remember { mutableStateOf(false) }

    // The dial is always 12-hour here. The range text instead follows the device's 12/24-hour
    // setting.
    val timePickerState = rememberTimePickerState(
        initialHour = localTime.hour,
        initialMinute = localTime.minute,
        is24Hour = false,
    )

    // This only becomes true after a rejected time and colours the range text.
    var timeError by remember { mutableStateOf(false) }

    // This resets to the date step, so reopening never starts on the time picker. Setting the
    // selection to now also re-runs both bound effects.
    val closeDateDialog = {
        isTimeStep = false
        datePickerState.selectedDateMillis = Instant.now().toEpochMilli()
        onDismiss()
    }

    // These start at the "no limit" sentinels until an effect finds the selected date on a bounded
    // day.
    var minHours by remember { mutableIntStateOf(MIN_HOUR) }
    var minMinutes by remember { mutableIntStateOf(MIN_MIN) }
    var maxHours by remember { mutableIntStateOf(MAX_HOUR) }
    var maxMinutes by remember { mutableIntStateOf(MAX_MIN) }

    // The min bound changes only while a date is selected and minLocal is set. A selected date on
    // another day resets it to the -1 sentinel.
    LaunchedEffect(datePickerState.selectedDateMillis, minLocal) {
        if (datePickerState.selectedDateMillis != null) {
            if (minLocal != null) {
                val hasMinCheck = getHasMinCheck(datePickerState.selectedDateMillis!!, minLocal)
                if (hasMinCheck) {
                    // Hour and minute come from minLocal's remainder within one 24-hour day. For
                    // example, a remainder of 34,200,000 ms gives 9, and then 1,800,000 / 60,000
                    // gives 30, so the bound is 9:30.
                    minHours = ((minLocal % 1.days.inWholeMilliseconds) / 1.hours.inWholeMilliseconds).toInt()
                    minMinutes = ((minLocal % 1.hours.inWholeMilliseconds) / 1.minutes.inWholeMilliseconds).toInt()
                } else {
                    minHours = MIN_HOUR
                    minMinutes = MIN_MIN
                }
            }
        }
    }

    LaunchedEffect(datePickerState.selectedDateMillis, maxLocal, minLocal) {
        if (datePickerState.selectedDateMillis != null) {
            if (maxLocal != null) {
                val hasMaxCheck = getHasMaxCheck(datePickerState.selectedDateMillis!!, maxLocal)
                // The max bound applies only when min is not after max. Otherwise max drops back
                // to its sentinel. That is why minLocal is also a key of this effect.
                if (hasMaxCheck && (minLocal == null || minLocal <= maxLocal)) {
                    maxHours = ((maxLocal % 1.days.inWholeMilliseconds) / 1.hours.inWholeMilliseconds).toInt()
                    maxMinutes = ((maxLocal % 1.hours.inWholeMilliseconds) / 1.minutes.inWholeMilliseconds).toInt()
                } else {
                    maxHours = MAX_HOUR
                    maxMinutes = MAX_MIN
                }
            }
        }
    }

    DatePickerDialog(
        onDismissRequest = closeDateDialog,
        confirmButton = {
            TextButton(
                onClick = {
                    datePickerState.selectedDateMillis?.let { dateMs ->
                        if (isTimeStep) {
                            // Construct the final timestamp based on selected date and time
                            val timeInMinutes = timePickerState.hour * 60 + timePickerState.minute
                            // A minimum at exactly 00:00 still counts, because only the -1
                            // sentinel means no limit. With no limit the floor becomes -1, so
                            // every picked time passes.
                            val minInMinutes =
                                if (minHours > MIN_HOUR) minHours * 60 + minMinutes else MIN_HOUR
                            // Real bound hours are 0..23, so only the 24 sentinel reaches
                            // Int.MAX_VALUE, which means no upper limit.
                            val maxInMinutes =
                                if (maxHours < MAX_HOUR) maxHours * 60 + maxMinutes else Int.MAX_VALUE

                            // Both bounds are inclusive. On a miss, the handler returns early, the
                            // dialog stays on the time step and the range text turns to the error
                            // colour.
                            if (timeInMinutes < minInMinutes || timeInMinutes > maxInMinutes) {
                                onPickInvalidTime(timePickerState.hour, timePickerState.minute)
                                timeError = true
                                return@TextButton
                            }

                            // dateMs is the picked day's UTC midnight: the same day in the system
                            // zone takes the picked hour and minute.
                            val localDateTime = Instant.ofEpochMilli(dateMs)
                                .atZone(ZoneOffset.UTC)
                                .withZoneSameLocal(ZoneId.systemDefault())
                                .withHour(timePickerState.hour)
                                .withMinute(timePickerState.minute)
                            onConfirm(localDateTime.toInstant().toEpochMilli())
                            closeDateDialog()
                        } else {
                            // The date-only path passes dateMs on exactly as the picker holds it,
                            // with no zone step.
                            if (timeSelection) {
                                // Move to time picker step if time selection is required
                                isTimeStep = true
                            } else {
                                // If time selection is not required, confirm immediately with the selected date
                                onConfirm(dateMs)
                                closeDateDialog()
                            }
                        }
                    }
                },
            ) {
                Text(stringResource(R.string.ok))
            }
        },
        dismissButton = {
            TextButton(
                onClick = closeDateDialog,
            ) {
                Text(stringResource(R.string.cancel))
            }
        },
    ) {
        // The date state persists across steps, so the time step reads the date chosen earlier.
        if (!isTimeStep) {
            // Display the Date Picker
            DatePicker(state = datePickerState)
        } else {
            Column(
                modifier = Modifier,
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.Top,
                ) {
                    Text("Select Time")
                    datePickerState.selectedDateMillis?.let { selectedDateMs ->
                        val localMs = selectedDateMs
                        // The range text and its flags are computed from the selected date. They
                        // appear only when that date shares a day with a bound.
                        val hasMinCheck = getHasMinCheck(localMs, minLocal)
                        val hasMaxCheck = getHasMaxCheck(localMs, maxLocal)
                        // Show range limit text if either min or max limit exists for the selected date
                        if (hasMinCheck || hasMaxCheck) {
                            val text = getRangeErrorText(
                                hasMinCheck,
                                hasMaxCheck,
                                maxHours,
                                maxMinutes,
                                minHours,
                                minMinutes
                            )
                            Text(
                                text = text,
                                color = if (timeError) MaterialTheme.colorScheme.error else Color.Unspecified,
                            )
                        }
                    }
                }
                HorizontalDivider(modifier = Modifier.padding(bottom = 16.dp))
                Column(
                    modifier = Modifier
                        .padding(16.dp)
                        .fillMaxWidth(),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    TimePicker(state = timePickerState)
                }
            }
        }
    }
}

/**
 * Helper function to check if a given `utcMs` violates the [maxMs] constraint.
 * A max constraint is violated if the `utcMs` date is strictly after the end of the [maxMs] day.
 *
 * @param maxMs The maximum allowed date in milliseconds.
 * @param utcMs The epoch milliseconds of the date to check.
 * @return `true` if `utcMs` is after [maxMs]'s day, `false` otherwise.
 */
private fun isAfterMaxDay(maxMs: Long?, utcMs: Long): Boolean =
    maxMs?.let { Instant.ofEpochMilli(it).endOfDay.toEpochMilli() }?.let {
        // Only dates strictly past the endOfDay value of maxMs break the limit. An equal value
        // still passes.
        utcMs > it
    } ?: false

/**
 * Checks if [utcMs] (a date) is violating the [minMs] (a date).
 * This is true if [utcMs] is before the start of [minMs]'s day.
 * @param minMs The minimum boundary for the date.
 * @param utcMs The timestamp of the date being compared (e.g., `YYYY-MM-DDT00:00:00`).
 * @return `true` if `utcMs` is before the start of `minMs`'s day, `false` otherwise.
 */
private fun isBeforeMinDay(minMs: Long?, utcMs: Long): Boolean =
    minMs?.let { Instant.ofEpochMilli(it).startOfDay.toEpochMilli() }?.let {
        // Only dates strictly before the startOfDay value of minMs break the limit. An equal value
        // still passes.
        utcMs < it
    } ?: false

/**
 * Checks if [localDateMs] is on the same day as [minLocal], meaning the time
 * on that date is limited by the minimum boundary.
 *
 * @param localDateMs The milliseconds of the date to check.
 * @param minLocal The local instant defining the minimum boundary.
 * @return `true` if [minLocal] is set and [localDateMs] is on the same day as [minLocal].
 */
private fun getHasMinCheck(localDateMs: Long, minLocal: Long?): Boolean {
    // Convert the boundary to the start of its day
    val minInstant = minLocal?.let { Instant.ofEpochMilli(it).startOfDay }
    // Any two times on the same day give the same startOfDay, so they compare equal.
    val dateMs = Instant.ofEpochMilli(localDateMs).startOfDay
    // Compare the start-of-day instants
    return minInstant != null && dateMs == minInstant
}

/**
 * Checks if [localDateMs] is on the same day as [maxLocal], meaning the time
 * on that date is limited by the maximum boundary.
 *
 * @param localDateMs The milliseconds of the date to check.
 * @param maxLocal The local instant defining the maximum boundary.
 * @return `true` if [maxLocal] is set and [localDateMs] is on the same day as [maxLocal].
 */
private fun getHasMaxCheck(localDateMs: Long, maxLocal: Long?): Boolean {
    // Convert the boundary to the start of its day
    val maxInstant = maxLocal?.let { Instant.ofEpochMilli(it).startOfDay }
    val dateMs = Instant.ofEpochMilli(localDateMs).startOfDay
    // Compare the start-of-day instants
    return maxInstant != null && dateMs == maxInstant
}

/**
 * Generates an error text string to display in the [DateSelectionDialog] when the time
 * selection is constrained by minimum and/or maximum limits.
 * The format of the time used in the message adapts to the device's 12-hour or 24-hour
 * setting to ensure readability.
 *
 * @param hasMin Indicates whether the date for which this text is generated has a minimum time constraint.
 * @param hasMax Indicates whether the date for which this text is generated has a maximum time constraint.
 * @return A formatted string explaining the time limit (e.g., "Before 14:30" or
 * "After 09:00"), or an empty string if no time limit is applicable to the date.
 *
 */

@Composable
private fun getRangeErrorText(
    hasMin: Boolean,
    hasMax: Boolean,
    maxHour: Int,
    maxMinute: Int,
    minHour: Int,
    minMinute: Int
): String {
    val context = LocalContext.current
    // Hours are not zero-padded here, so 9:05 stays 9:05. Only minutes are padded to two digits.
    return if (DateFormat.is24HourFormat(context)) {
        val minText = if (hasMin) "$minHour:${minMinute.toString().padStart(2, '0')}" else ""
        val maxText = if (hasMax) "$maxHour:${maxMinute.toString().padStart(2, '0')}" else ""

        if (hasMin && hasMax) "$minText - $maxText"
        else if (hasMin) "After $minText"
        else if (hasMax) "Before $maxText"
        else ""
    } else {
        // This converts to a 12-hour clock: 0 becomes 12 AM, 12 becomes 12 PM, and 13 becomes 1
        // PM.
        val (minHr, minPeriod) = if (minHour >= 12) (if (minHour > 12) minHour - 12 else minHour) to "PM" else (if (minHour == 0) 12 else minHour) to "AM"
        val (maxHr, maxPeriod) = if (maxHour >= 12) (if (maxHour > 12) maxHour - 12 else maxHour) to "PM" else (if (maxHour == 0) 12 else maxHour) to "AM"
        // In this branch, a bound still holding its sentinel is dropped even when its flag is set.
        // For example, a max reset to 24:60 leaves only "After ..." shown.
        val actualHasMin = hasMin && !(minHour == MIN_HOUR && minMinute == MIN_MIN)
        val actualHasMax = hasMax && !(maxHour == MAX_HOUR && maxMinute == MAX_MIN)
        val minText = if (actualHasMin) "$minHr:${minMinute.toString().padStart(2, '0')} $minPeriod" else ""
        val maxText = if (actualHasMax) "$maxHr:${maxMinute.toString().padStart(2, '0')} $maxPeriod" else ""
        if (actualHasMin && actualHasMax) "$minText - $maxText"
        else if (actualHasMin) "After $minText"
        else if (actualHasMax) "Before $maxText"
        else ""
    }
}

/**
 * The sentinels lie outside 0..23 and 0..59, so they can never equal a real bound.
 */
private const val MIN_HOUR = -1
private const val MIN_MIN = -1
private const val MAX_HOUR = 24
private const val MAX_MIN = 60
