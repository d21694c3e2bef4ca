package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.routes.homeRoutes
import com.nortatro.expensetracker.store.AppState

import java.time.Instant
import java.time.ZoneOffset

/**
 * Dashboard body inside a lazy list item: header, month navigation with glance, first-run banner,
 * recent transactions and loan clients, in that order.
 */
@Composable
private fun LazyItemScope.DashboardScreenItem(
    navigateTo: (String) -> Unit,
    seen: MutableState<Boolean>,
    switchTo: (String) -> Unit,
    startDate: Instant,
    month: Instant,
    selectedMonth: MutableState<Instant>
) {

    Header(
        navigateTo = navigateTo
    )

    Column(modifier = Modifier.padding(horizontal = 16.dp)) {

        // Months are stepped relative to the shown month, in UTC
        val onPreviousMonth = remember(month) {
            {
                // minusMonths clamps to the last valid day, e.g. March 31 steps back to February
                // 28 (29 in leap years). The remember(month) key rebuilds this lambda so it never
                // steps from a stale month.
                selectedMonth.value = month
                    .atZone(ZoneOffset.UTC)
                    .minusMonths(1)
                    .toInstant()
            }
        }

        val onNextMonth = remember(month) {
            {
                // plusMonths clamps the same way, e.g. January 31 steps to February 28.
                selectedMonth.value = month
                    .atZone(ZoneOffset.UTC)
                    .plusMonths(1)
                    .toInstant()
            }
        }

        MonthNav(
            startDate = startDate,
            onPrevious = onPreviousMonth,
            onNext = onNextMonth
        )

        Spacer(Modifier.padding(8.dp))

        AnimatedContent(
            targetState = month,
            label = "Glance Anim",
            content = monthGlanceContent(startDate)
        )
    }

    Spacer(Modifier.height(8.dp))

    // The banner shows only while seen is false. It gets the same state object so it can hide
    // itself.
    AnimatedVisibility(
        visible = !seen.value,
        enter = fadeIn() + expandVertically(),
        exit = shrinkVertically() + fadeOut(),
        content = seenBannerContent(
            navigateTo = navigateTo,
            seen = seen
        )
    )

    val onSwitchToExpenses = remember(switchTo) {
        {
            switchTo(homeRoutes.expenses.id)
        }
    }

    // Remembered per navigateTo, so RecentTransactions gets the same lambda between
    // recompositions.
    val onRouteClick: (String) -> Unit = remember(navigateTo) {
        { navigateTo(it) }
    }

    RecentTransactions(
        onSwitchToExpenses = onSwitchToExpenses,
        onRouteClick = onRouteClick
    )

    Spacer(Modifier.height(8.dp))

    val onSwitchToLoans = remember(switchTo) {
        {
            switchTo(homeRoutes.loans.id)
        }
    }

    val onClientClick: (ClientEntity) -> Unit = remember(navigateTo) {
        { client ->
            AppState.setClientDetail(client)
            navigateTo(appRoutes.clientDetail.id)
        }
    }

    LoanClients(
        onSwitchToLoans = onSwitchToLoans,
        onClientClick = onClientClick
    )

    // 78 + 36 = 114 dp of space after the last section.
    Spacer(Modifier.height(78.dp + 36.dp))
}
