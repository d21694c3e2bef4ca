/*
 * Holds shared Compose state for the analytics date range and the loan transaction setting, and
 * turns the selected range into instants. The range pair gives a DateUnit and a count. lastUnits
 * reads it on each access to build that many recent instants from the current time, converted by
 * toLocalMilli. getLastUnitOfRange moves any instant to the end of the selected unit.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import com.nortatro.expensetracker.util.InstantUtils
import com.nortatro.expensetracker.util.LoanTxCfg
import com.nortatro.expensetracker.util.endOfDay
import com.nortatro.expensetracker.util.endOfMonth
import com.nortatro.expensetracker.util.endOfWeek
import com.nortatro.expensetracker.util.startOfWeek
import com.nortatro.expensetracker.util.toLocalMilli
import java.time.Instant

internal object AnalyticsState {
    /**
     * Starts at seven days. Writing a new pair here changes what both members below return.
     */
    var rangeState: MutableState<Pair<DateUnit, Int>> = mutableStateOf<Pair<DateUnit, Int>>(Pair(DateUnit.DAY, 7))
    var loanCfg: MutableState<LoanTxCfg> = mutableStateOf<LoanTxCfg>(LoanTxCfg.HIDDEN)

    val lastUnits: List<Instant> get() {
        return when (rangeState.value.first) {
            DateUnit.MONTH -> InstantUtils.getLastMonths(rangeState.value.second, Instant.now().toLocalMilli())
            // Weeks step back from the start of the current week, so that each one ends at its
            // own end of week.
            DateUnit.WEEK -> InstantUtils.getLastWeeks(rangeState.value.second, Instant.ofEpochMilli(Instant.now().toLocalMilli()).startOfWeek.toEpochMilli())
            else -> InstantUtils.getLastDays(rangeState.value.second, Instant.now().toLocalMilli())
        }
    }

    /**
     * For example, with WEEK selected, the result is that instant's endOfWeek.
     */
    fun getLastUnitOfRange(instant: Instant): Instant {
        return when (rangeState.value.first) {
            DateUnit.MONTH -> instant.endOfMonth
            DateUnit.WEEK -> instant.endOfWeek
            else -> instant.endOfDay
        }
    }
}
