/*
 * Builds the body of a filter sheet that reads from AnalyticsState and writes back to it directly.
 * A tag selector edits loanCfg. Two dropdowns edit rangeState, a pair of (date unit, count)
 * meaning "last count units". Nothing is passed back through callbacks, so any code that reads
 * AnalyticsState sees the new values as soon as a selection is made.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.ui.composables.DropdownInputItem
import com.nortatro.expensetracker.ui.composables.DropdownInput
import com.nortatro.expensetracker.ui.composables.LoanCfgTagSelector

/**
 * The ColumnScope receiver goes unused, because the content lays itself out in its own nested
 * Column.
 */
internal val AnalyticsFilterSheetContent: @Composable (ColumnScope.() -> Unit) = {

    Column(
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start
    ) {

        Text(
            "Filters",
            Modifier.padding(horizontal = 12.dp),
            style = MaterialTheme.typography.headlineSmall
        )
        HorizontalDivider(Modifier.padding(vertical = 16.dp))

        LoanCfgTagSelector(AnalyticsState.loanCfg.value) {
            AnalyticsState.loanCfg.value = it
        }

        HorizontalDivider(Modifier.padding(vertical = 16.dp))

        Text("Show Data for last", Modifier.padding(horizontal = 12.dp))
        Row(
            modifier = Modifier.padding(12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The count choices depend on the current unit: DAY offers 3 to 30 (28 entries), and
            // every other unit offers 3 to 12.
            val rangeUnits =
                if (AnalyticsState.rangeState.value.first == DateUnit.DAY) (3..30).map {
                    DropdownInputItem(it, it.toString())
                } else (3..12).map { DropdownInputItem(it, it.toString()) }

            // Picking a count keeps the unit and replaces only the second element of the pair.
            DropdownInput(rangeUnits, {
                AnalyticsState.rangeState.value = AnalyticsState.rangeState.value.copy(second = it)
            }, value = AnalyticsState.rangeState.value.second)
            Spacer(Modifier.width(8.dp))
            // Changing the unit clamps the count so it stays among the new unit's choices. For
            // example, (DAY, 20) becomes (new unit, 12), and moving back to DAY keeps 12, since no
            // clamp applies there.
            DropdownInput(dateUnits, value = AnalyticsState.rangeState.value.first, onSelect = {
                val range = AnalyticsState.rangeState.value.second.let { num ->
                    if (it==DateUnit.DAY) num else if (num > 12) 12 else num
                }
                AnalyticsState.rangeState.value = it to range
            })
        }

    }
}
