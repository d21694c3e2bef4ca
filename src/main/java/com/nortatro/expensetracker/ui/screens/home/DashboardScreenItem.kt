/*
 * Builds the home dashboard tab as one lazy-list item: a header greeting the selected user with an
 * account menu, month navigation with income and expense cards, a setup banner, recent
 * transactions and clients with open loans. DashboardScreen owns the selected month and the seen
 * flag, and DashboardScreenItem turns the month into previous and next callbacks that write it
 * back. Each data section reads AppState.selectedUser, draws nothing or zeros without one, and
 * loads its own data in a LaunchedEffect keyed on the user id, so sections load on their own.
 * Before navigating, the client and transaction-edit clicks store the chosen entity in AppState.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowLeft
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.routes.homeRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.AmountChange
import com.nortatro.expensetracker.ui.composables.DashboardSetupCard
import com.nortatro.expensetracker.ui.composables.LoadingIcon
import com.nortatro.expensetracker.ui.composables.transaction.TxDetailDialog
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.endOfMonth
import com.nortatro.expensetracker.util.startOfMonth
import com.nortatro.expensetracker.util.toLocalMilli

import java.math.BigDecimal
import java.time.Instant
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter
import java.util.Locale

import kotlinx.coroutines.flow.first

/**
 * Lays out the sections top to bottom. Writing selectedMonth recomposes DashboardScreen, which
 * reads it and passes the new month and startDate back in. As a LazyItemScope extension, it can
 * only be called from inside a lazy list item.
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

    // Only the month navigation and the glance cards get this 16 dp side padding; the other
    // sections pad themselves.
    Column(modifier = Modifier.padding(horizontal = 16.dp)) {

        // Months are stepped relative to the shown month, in UTC
        val onPreviousMonth = remember(month) {
            {
                // The remember key rebuilds this lambda when month changes, so it steps from the
                // shown month and not from the first one. java.time clamps the day: 31 Mar minus
                // one month gives 28 or 29 Feb. The day can drift, but the month still moves by
                // exactly one.
                selectedMonth.value = month
                    .atZone(ZoneOffset.UTC)
                    .minusMonths(1)
                    .toInstant()
            }
        }

        // Keyed on month for the same reason as the previous-month lambda.
        val onNextMonth = remember(month) {
            {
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

        // The transition runs each time the selected month changes, and the glance content reloads
        // for the new startDate.
        AnimatedContent(
            targetState = month,
            label = "Glance Anim",
            content = monthGlanceContent(startDate)
        )
    }

    Spacer(Modifier.height(8.dp))

    // seen starts as true, so the banner stays hidden until DashboardScreen has read both setup
    // flags and found one unset.
    AnimatedVisibility(
        visible = !seen.value,
        enter = fadeIn() + expandVertically(),
        exit = shrinkVertically() + fadeOut(),
        content = seenBannerContent(
            navigateTo = navigateTo,
            seen = seen
        )
    )

    // Keyed on switchTo, so the same lambda instance is passed down across recompositions until
    // switchTo itself changes.
    val onSwitchToExpenses = remember(switchTo) {
        {
            switchTo(homeRoutes.expenses.id)
        }
    }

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

    // The chosen client is written to AppState before the navigation call, so it is already set
    // when the route changes.
    val onClientClick: (ClientEntity) -> Unit = remember(navigateTo) {
        { client ->
            AppState.clientDetail = client
            navigateTo(appRoutes.clientDetail.id)
        }
    }

    LoanClients(
        onSwitchToLoans = onSwitchToLoans,
        onClientClick = onClientClick
    )

    // Leaves 114 dp of empty space after the last section.
    Spacer(Modifier.height(78.dp + 36.dp))
}

/**
 * The dashboard tab: one lazy list item holding the whole dashboard. The setup banner stays hidden
 * until both setup flags are read, and shows while either setup step is not done.
 */
@Composable
fun DashboardScreen(
    navigateTo: (String) -> Unit,
    switchTo: (String) -> Unit
) {
    val context = LocalContext.current
    val seen = remember { mutableStateOf(true) }
    // Keyed on Unit, this runs once each time the screen enters composition. Example: the account
    // step is done but the preferences step is not, so seen becomes false and the banner shows.
    LaunchedEffect(Unit) {
        val ds = AppDataStore(context)
        seen.value = ds.getOnboardingAccountSetup() && ds.getOnboardingPreferencesSetup()
    }
    // The month is held as local time read in UTC, the form the amount queries compare against.
    val selectedMonth = remember { mutableStateOf(Instant.ofEpochMilli(Instant.now().toLocalMilli())) }
    // Reading the state here subscribes DashboardScreen to it, so each month step recomposes it
    // and recomputes startDate.
    val month = selectedMonth.value
    val startDate = month.startOfMonth

    // The list holds one item, so the whole dashboard scrolls as a single block.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            DashboardScreenItem(
                navigateTo = navigateTo,
                seen = seen,
                switchTo = switchTo,
                startDate = startDate,
                month = month,
                selectedMonth = selectedMonth
            )
        }
    }
}

/**
 * Greets the selected user. Tapping the avatar opens the menu to edit or switch the account.
 */
@Composable
fun Header(
    navigateTo: (String) -> Unit
) {
    // With no selected user, the header draws nothing.
    val user = AppState.selectedUser ?: return
    val menuShown = remember { mutableStateOf(false) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            text = "Hi, ${user.name}",
            style = MaterialTheme.typography.headlineSmall,
            modifier = Modifier.weight(1f)
        )
        Box {
            Box(
                modifier = Modifier
                    .clip(CircleShape)
                    .clickable { menuShown.value = true }
            ) {
                HeaderAvatar(user)
            }
            // The menu is anchored to the inner Box around the avatar. menuShown is shared with
            // HeaderMenuItems, which closes the menu after navigating.
            DropdownMenu(
                expanded = menuShown.value,
                onDismissRequest = { menuShown.value = false }
            ) {
                HeaderMenuItems(menuShown, navigateTo)
            }
        }
    }
}

/**
 * The shown month's name and year between the previous and next buttons.
 */
@Composable
fun MonthNav(
    startDate: Instant,
    onPrevious: () -> Unit,
    onNext: () -> Unit
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onPrevious) {
            Icon(Icons.AutoMirrored.Rounded.KeyboardArrowLeft, contentDescription = "Previous month")
        }
        // The label is formatted in UTC, the same zone the month is stepped in, as full month name
        // and year in the default locale, e.g. "March 2024".
        Text(
            text = startDate
                .atZone(ZoneOffset.UTC)
                .format(DateTimeFormatter.ofPattern("MMMM yyyy", Locale.getDefault())),
            style = MaterialTheme.typography.titleMedium,
            textAlign = TextAlign.Center,
            modifier = Modifier.weight(1f)
        )
        IconButton(onClick = onNext) {
            Icon(Icons.AutoMirrored.Rounded.KeyboardArrowRight, contentDescription = "Next month")
        }
    }
}

/**
 * Glance content: the income and the expense of the month that starts at startDate. Loan
 * transactions are left out, as the amount queries do by default.
 */
fun monthGlanceContent(startDate: Instant): @Composable AnimatedContentScope.(Instant) -> Unit = {
    val user = AppState.selectedUser
    val context = LocalContext.current
    val income = remember { mutableStateOf(BigDecimal.ZERO) }
    val expense = remember { mutableStateOf(BigDecimal.ZERO) }
    LaunchedEffect(user?.id, startDate) {
        // With no user, both cards keep their last values, which start at zero.
        if (user == null) return@LaunchedEffect
        val transactionsRepository = AppDataContainer(context).transactionsRepository
        // The bounds are epoch millis of the month's start and of endOfMonth applied to that
        // start. They are compared against the local-time-as-UTC values described in
        // DashboardScreen.
        val start = startDate.toEpochMilli()
        val end = startDate.endOfMonth.toEpochMilli()
        // first() takes a single value from each flow. The amounts change only when the effect
        // reruns, on a new user id or startDate, not when transactions change. The two queries run
        // one after the other.
        income.value = transactionsRepository.getIncomeAmountBetween(user.id, start, end).first()
        expense.value = transactionsRepository.getExpenseAmountBetween(user.id, start, end).first()
    }
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        // Each Triple is label, amount and the isIncome flag handed to AmountChange, which styles
        // the amount.
        listOf(
            Triple("Income", income.value, true),
            Triple("Expense", expense.value, false)
        ).forEach { (label, amount, isIncome) ->
            ElevatedCard(modifier = Modifier.weight(1f)) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(label, style = MaterialTheme.typography.labelMedium)
                    Spacer(Modifier.height(4.dp))
                    AmountChange(amount, isIncome = isIncome)
                }
            }
        }
    }
}

/**
 * Banner content: the setup card. Skipping it sets seen, which hides the banner.
 */
fun seenBannerContent(
    navigateTo: (String) -> Unit,
    seen: MutableState<Boolean>
): @Composable AnimatedVisibilityScope.() -> Unit = {
    DashboardSetupCard(
        onNavigate = navigateTo,
        onDone = { seen.value = true }
    )
}

/**
 * The latest non-loan transactions, kept up to date from their stream. A tap opens the detail
 * dialog, from which the transaction can be edited or deleted.
 */
@Composable
fun RecentTransactions(
    onSwitchToExpenses: () -> Unit,
    onRouteClick: (String) -> Unit
) {
    // With no selected user, the section draws nothing.
    val user = AppState.selectedUser ?: return
    val context = LocalContext.current
    // The list and the loaded flag are handed to the collector, which fills them from the stream.
    // AnimatedContent switches on the loaded flag.
    val transactions = remember { mutableStateListOf<TransactionEntity>() }
    val loaded = remember { mutableStateOf(false) }
    val detailTx = remember { mutableStateOf<TransactionEntity?>(null) }
    // collect does not return while the stream stays open. The effect is cancelled when the user
    // id changes or the section leaves composition, and a change of id starts a new collection.
    LaunchedEffect(user.id) {
        AppDataContainer(context).transactionsRepository
            .getLatestNonLoanTransactionsStream(user.id, RECENT_TRANSACTIONS_LIMIT)
            .collect(RecentTransactionsCollector(transactions, loaded))
    }
    // Remembered without keys, the content object is built once and keeps the same transactions
    // and detailTx state objects.
    val recentTransactionsContent = remember { RecentTransactionsContent(transactions, detailTx) }
    Column(modifier = Modifier.fillMaxWidth()) {
        DashboardSectionTitle("Recent Transactions", onSwitchToExpenses)
        // The content object is invoked rather than passed as the lambda: compiled, a class that
        // implements a composable function type lacks the invoke AnimatedContent calls.
        AnimatedContent(
            targetState = loaded.value,
            label = "Recent Transactions Anim"
        ) { isLoaded ->
            recentTransactionsContent(this, isLoaded)
        }
    }
    // onEdit copies detailTx into AppState.editingTx before clearing it. Reversing the order would
    // store null. onDelete here only clears the selection.
    TxDetailDialog(
        tx = detailTx.value,
        onEdit = {
            AppState.editingTx = detailTx.value
            detailTx.value = null
            onRouteClick(appRoutes.editTx.id)
        },
        onDismiss = { detailTx.value = null },
        onDelete = { detailTx.value = null }
    )
}

/**
 * Clients with open loans, each with what is owed on them and how many of their loans are past
 * due. Loans that brought money in count as positive and loans that sent it out as negative, as
 * in the loans list.
 */
@Composable
fun LoanClients(
    onSwitchToLoans: () -> Unit,
    onClientClick: (ClientEntity) -> Unit
) {
    val user = AppState.selectedUser ?: return
    val context = LocalContext.current
    // Each entry is the client, its signed owed total and its count of overdue loans.
    val items = remember { mutableStateListOf<Triple<ClientEntity, BigDecimal, Int>>() }
    val loaded = remember { mutableStateOf(false) }
    // The client list is read once through first(), so loan changes show only after the effect
    // reruns for a new user id or the section is composed again.
    LaunchedEffect(user.id) {
        val container = AppDataContainer(context)
        val clients = container.clientRepository.getAllClients(user.id).first()
        // Taken once, so every loan is compared against the same instant.
        val now = Instant.now()
        val clientsWithOpenLoans = clients.mapNotNull { client ->
            val loans = container.loanRepository.getUnresolvedLoansOf(user.id, client.id)
            // Clients with no unresolved loans are dropped from the row.
            if (loans.isEmpty()) return@mapNotNull null
            // Example: loans in of 100 and out of 30 give 70; a single loan out of 50 gives -50.
            val owing = loans.fold(BigDecimal.ZERO) { acc, loan ->
                if (loan.isIn) acc + loan.amount else acc - loan.amount
            }
            // A loan with no expected date never counts as overdue, and only a date strictly
            // before now counts.
            val overdue = loans.count { loan -> loan.expectedDate?.isBefore(now) == true }
            Triple(client, owing, overdue)
        }
        // The list is cleared before the new entries are added, so filling it again does not
        // duplicate clients.
        items.clear()
        items.addAll(clientsWithOpenLoans)
        // loaded is set only after the list is filled, so the empty text never shows before the
        // data arrives.
        loaded.value = true
    }
    Column(modifier = Modifier.fillMaxWidth()) {
        DashboardSectionTitle("Loan Clients", onSwitchToLoans)
        // Branches are checked in order: loading first, then the empty text, then the row.
        when {
            !loaded.value -> LoadingIcon(modifier = Modifier.fillMaxWidth())
            items.isEmpty() -> Text(
                "No open loans",
                modifier = Modifier
                    .padding(16.dp)
                    .fillMaxWidth(),
                color = MaterialTheme.colorScheme.outline,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.labelMedium
            )
            else -> LazyRow(
                contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // The items( call below is the LazyListScope function, while the items argument
                // inside it is the state list. Keys come from client ids and must be unique within
                // the row.
                val itemContent = LoanClientsItemContent(items, onClientClick)
                // Invoked rather than passed as itemContent, for the same reason as the recent
                // transactions content.
                items(
                    count = items.size,
                    key = LoanClientsItemKey({ it.first.id }, items),
                    contentType = LoanClientsItemContentType(LoanClientsDefaultContentType, items)
                ) { index ->
                    itemContent(this, index)
                }
            }
        }
    }
}

/**
 * A section title with a button that opens the section's tab.
 */
@Composable
private fun DashboardSectionTitle(title: String, onSeeAll: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(start = 16.dp, end = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
        // The button calls onSeeAll, which switches to the section's tab.
        TextButton(onClick = onSeeAll) { Text("See all") }
    }
}

/**
 * The number of latest non-loan transactions requested from the stream.
 */
private const val RECENT_TRANSACTIONS_LIMIT = 5
