/*
 * Shows the selected user's transactions as a filterable list, with a filter editor, an empty
 * state and a detail dialog. ExpensesScreen keeps a TxFilter in state and uses it as a key of the
 * effect that collects the repository stream into txList through ExpensesFilterCollector.
 * FilterCard edits its own copy of that filter and hands it back only on Confirm; Reset asks the
 * screen to rebuild the default. The applied filter is written to AppState.appliedTxFilter when
 * the screen leaves composition and read back when it returns. CategoryFilterChip draws one chip
 * per category in the card.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Clear
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DateRangePicker
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.FilterChipDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDateRangePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.classes.TxFilter
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.AmountInputField
import com.nortatro.expensetracker.ui.composables.CategoryIcon
import com.nortatro.expensetracker.ui.composables.LoadingIcon
import com.nortatro.expensetracker.ui.composables.LoanCfgTagSelector
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.ui.composables.transaction.TxDetailDialog
import com.nortatro.expensetracker.ui.composables.transaction.TxList
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.LoanTxCfg
import com.nortatro.expensetracker.util.endOfDay
import com.nortatro.expensetracker.util.startOfDay
import com.nortatro.expensetracker.util.startOfMonth
import com.nortatro.expensetracker.util.startOfWeek
import java.time.Instant
import java.util.UUID
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.launch

/**
 * The labels are compared by literal string in FilterCard: "Income" maps to isIn = true, "Expense"
 * to false, and anything else, here "All", to null.
 */
val typeFilters = listOf("All", "Income", "Expense")

/**
 * Loads, filters and displays transactions. The shared states txList, filter, firstLoadState and
 * loansShownState are handed to helper objects, which therefore read and write the same values
 * this function renders.
 */
@Composable
fun ExpensesScreen(
    navigateTo: (String) -> Unit,
) {
    val txList = remember { mutableStateListOf<TransactionEntity>() }
    val firstLoadState = remember { mutableStateOf(false) }
    var firstLoad by firstLoadState

    // Without a selected user the composable returns here and draws nothing. The remembered list
    // and load flag above are still created.
    val selectedUser = AppState.selectedUser ?: return

    var showFilters by remember { mutableStateOf(false) }
    // Seeded once. A filter carried over in AppState wins over the default, so returning to the
    // screen restores the last applied filter.
    val filter = remember { mutableStateOf(AppState.appliedTxFilter ?: TxFilter()) }
    // keep the applied filter when leaving the screen
    DisposableEffect(null) { onDispose { AppState.appliedTxFilter = filter.value } }

    // Null means the stored loans-shown preference has not been read yet. The effect below reads
    // it once, and resetFilter and the active-filter count treat null as "no preference".
    val loansShownState = remember { mutableStateOf<Boolean?>(null) }
    var loansShownWithTxData by loansShownState

    val detailTx = remember { mutableStateOf<TransactionEntity?>(null) }

    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val appDataStore = AppDataStore(context)
    val appDataContainer = remember { AppDataContainer(context) }
    val txRepository = appDataContainer.transactionsRepository

    // Restarts whenever the repository, the user or the filter value changes. Restarting cancels
    // the previous collect, so only one stream feeds txList at a time.
    LaunchedEffect(txRepository, selectedUser.id, filter.value) {
        // Resetting the flag on every relaunch makes the loading icon replace the list area until
        // firstLoadState turns true again.
        firstLoad = false
        if (loansShownWithTxData == null) {
            loansShownWithTxData = appDataStore.getLoansShownWithTxData()
            // Only a fresh filter takes its loan setting from the preference; a carried-over
            // filter keeps its own. Assigning a different value changes this effect's key and
            // relaunches it. On that run the preference is already set, so this block is skipped.
            if (AppState.appliedTxFilter == null) filter.value =
                filter.value.copy(
                    loanCfg = if (loansShownWithTxData == true) LoanTxCfg.SHOWN
                    else LoanTxCfg.HIDDEN
                )
        }
        // Each emission of the user's stream goes to a collector that shares txList, filter and
        // firstLoadState with this screen.
        appDataContainer.transactionsRepository
            .getLatestTransactionsStream(selectedUser.id)
            .collect(ExpensesFilterCollector(txList, filter, firstLoadState))
    }

    // Defaults everywhere except loanCfg, which follows the stored preference: SHOWN if loans are
    // shown with transaction data, HIDDEN otherwise or while the preference is still unknown.
    // After a reset the loan rule in the count below adds nothing once the preference is known.
    fun resetFilter() {
        filter.value = TxFilter().copy(
            loanCfg = loansShownWithTxData?.let { if (it) LoanTxCfg.SHOWN else LoanTxCfg.HIDDEN } ?: LoanTxCfg.HIDDEN
        )
    }

    val currentFilter = filter.value
    // Counts filter groups, not fields. Example: query "rent", isIn = false and a start date give
    // 3. Categories count only when loanCfg is not ONLY_LOANS, because the card hides them then. A
    // loan setting counts when it is ONLY_LOANS or differs from the stored preference. HIDDEN with
    // a null preference adds nothing.
    var activeFilters = if (currentFilter.query.isNotBlank()) 1 else 0
    if (currentFilter.isIn != null) activeFilters++
    if (currentFilter.loanCfg != LoanTxCfg.ONLY_LOANS && currentFilter.categories.isNotEmpty()) activeFilters++
    if ((currentFilter.startDate != null) || (currentFilter.endDate != null)) activeFilters++
    if ((currentFilter.startAmt != null) || (currentFilter.endAmt != null)) activeFilters++
    if (currentFilter.loanCfg == LoanTxCfg.ONLY_LOANS
        || currentFilter.loanCfg == LoanTxCfg.HIDDEN && loansShownWithTxData == true
        || currentFilter.loanCfg == LoanTxCfg.SHOWN && loansShownWithTxData == false
    ) activeFilters++
    val filtersPresent = activeFilters > 0

    Column {
        // One lambda serves both header branches, so the toggle button is the same with and
        // without the badge.
        val filterBtnContent: @Composable () -> Unit = {
            IconButton(onClick = { showFilters = !showFilters }) {
                // Animates between the filter icon (card closed) and the drop-up arrow (card
                // open).
                AnimatedContent(
                    if (!showFilters) R.drawable.round_filter_alt_24 else R.drawable.round_arrow_drop_up_24,
                    label = "Filter Anim Icon"
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(it),
                        contentDescription = null
                    )
                }
            }
        }
        // A fixed copy of the count, which the badge lambda reads.
        val numberOfFilters = activeFilters
        ScreenHeader("Transactions") {
            if (filtersPresent) BadgedBox(
                badge = {
                    Badge { Text(numberOfFilters.toString()) }
                },
                content = { filterBtnContent() },
            )
            else filterBtnContent()
        }

        AnimatedVisibility(
            visible = showFilters,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
            label = "FilterCardAnim"
        ) {
            // The card edits a private copy. The shared filter changes only on Confirm or Reset,
            // and either change relaunches the loading effect. AnimatedVisibility removes the card
            // after it hides, so reopening it starts again from the current filter.
            FilterCard(
                onDismiss = { showFilters = false },
                onConfirm = {
                    filter.value = it
                    showFilters = false
                },
                onReset = {
                    resetFilter()
                    showFilters = false
                },
                filter = filter.value,
            )
        }
        // Shown only when filters are active and there is something to summarise: the result count
        // and a reset. The lambda parameter shadows the outer filtersPresent.
        AnimatedContent(
            filtersPresent && txList.size > 0,
            label = "Filter Info Row"
        ) { filtersPresent ->
            if (filtersPresent) Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(12.dp),
            ) {
                // Content is called as a member of a ExpensesResultsContent built on each
                // recomposition from the same list, filter and loan-preference states the screen
                // uses.
                with(ExpensesResultsContent(txList, filter, loansShownState)) {
                    Content(filtersPresent)
                }
            }
        }
        Spacer(Modifier.height(8.dp))
        // The lambda's txList shadows the outer one. A tap on a row stores that transaction in
        // detailTx, which opens the dialog at the end of this function.
        AnimatedContent(txList, label = "transactions anim") { txList ->
            TxList(
                txList = txList,
                onTxClick = { tx -> detailTx.value = tx },
            )
        }
        // Column is inline, so this return leaves ExpensesScreen itself. While loading, neither
        // the empty state nor the detail dialog is composed.
        if (!firstLoad) {
            LoadingIcon(Modifier.fillMaxSize())
            return
        }
        // With active filters the button resets them. Otherwise it opens the add-transaction
        // route. Icon, description and text follow the same condition.
        if (txList.isEmpty()) Column(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("No Records")
            Spacer(Modifier.height(8.dp))
            ElevatedButton(onClick = {
                if (filtersPresent) resetFilter()
                else navigateTo(appRoutes.addTx.id)
            }) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        ImageVector.vectorResource(if (filtersPresent) R.drawable.round_filter_alt_24 else R.drawable.round_add_24),
                        contentDescription = if (filtersPresent) "Clear Filters" else "Add Transaction"
                    )
                    Spacer(Modifier.width(8.dp))
                    Text(if (filtersPresent) "Reset Filters" else "Add Transaction")
                }
            }
        }
    }

    // Composed after the Column, so it is drawn over the screen while detailTx is non-null.
    detailTx.value?.let {
        // Every callback clears detailTx, which closes the dialog.
        TxDetailDialog(
            tx = it,
            onEdit = {
                AppState.editingTx = detailTx.value!!
                detailTx.value = null
                navigateTo(appRoutes.editTx.id)
            },
            onDismiss = { detailTx.value = null },
            onDelete = { detailTx.value = null },
            onGoToLoan = {
                scope.launch {
                    // Runs in the screen's coroutine scope and receives detailTx, so it can read
                    // or clear the open transaction.
                    openLoanDetail(detailTx, navigateTo, appDataContainer)
                }
            },
        )
    }
}

/**
 * Edits a local copy of the filter through search, type, loan setting, categories, date presets or
 * a custom range, and an amount range. The result goes out only through onConfirm. The two dialogs
 * are composed outside the scrolling Column.
 */
@Composable
@OptIn(
    ExperimentalMaterial3Api::class,
    ExperimentalLayoutApi::class,
)
fun FilterCard(
    onDismiss: () -> Unit,
    onConfirm: (TxFilter) -> Unit,
    onReset: () -> Unit,
    filter: TxFilter = TxFilter(),
) {
    // Remembered without a key. While the card stays composed, later changes to the filter
    // parameter do not reach this copy.
    val localFilter = remember { mutableStateOf(filter) }
    val datePickerVisible = remember { mutableStateOf(false) }
    val amtPickerVisible = remember { mutableStateOf(false) }
    // Index into the preset list of the preset last applied from this card, or -1 for none. A
    // second tap on the same index clears the date range.
    val selectedDurationIndex = remember { mutableIntStateOf(-1) }

    // Presets are rebuilt from the current time on each composition. Each Triple is name, start
    // and end, and a null end leaves the range open.
    val currentInstant = Instant.now()
    // "Last Week" steps back seven days before taking the week start, so it starts one week
    // earlier and ends where this week starts. "Last Month" goes one day before this month's first
    // day, which lands in the previous month, and takes that month's start. "Custom" carries no
    // dates and opens the picker instead.
    val durationsPresetsBase = listOf(
        Triple(
            "Today",
            currentInstant.startOfDay,
            null
        ),
        Triple(
            "This Week",
            currentInstant.startOfWeek,
            null
        ),
        Triple(
            "Last Week",
            currentInstant.minusMillis(7.days.inWholeMilliseconds).startOfWeek,
            currentInstant.startOfWeek
        ),
        Triple(
            "This Month",
            currentInstant.startOfMonth,
            null
        ),
        Triple(
            "Last Month",
            currentInstant.startOfMonth.minusMillis(1.days.inWholeMilliseconds).startOfMonth,
            currentInstant.startOfMonth
        ),
        Triple("Custom", null, null)
    )

    val context = LocalContext.current
    // No type shows every category, Income only income categories, Expense only expense ones. A
    // null list leaves out the category row below.
    val categories =
        if (localFilter.value.isIn == null) AppState.categories else if (localFilter.value.isIn!!) AppState.incomeCategories else AppState.expenseCategories

    Column(
        Modifier.padding(horizontal = 16.dp)
            .verticalScroll(rememberScrollState())
    ) {
        Spacer(Modifier.height(8.dp))

        ElevatedCard {
            Column {
                OutlinedTextField(
                    value = localFilter.value.query,
                    onValueChange = { localFilter.value = localFilter.value.copy(query = it) },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    singleLine = true,
                    label = { Text("Search") },
                    trailingIcon = @Composable {
                        AnimatedContent(
                            targetState = localFilter.value.query,
                            label = "Query Icon Animation"
                        ) {
                            IconButton(
                                onClick = {
                                    when (it.isBlank()) {
                                        // With a blank query the icon is a search glyph and
                                        // tapping it does nothing. Otherwise it clears the query.
                                        true -> {}
                                        false -> localFilter.value =
                                            localFilter.value.copy(query = "")
                                    }
                                },
                                content = {
                                    Icon(
                                        when (it.isBlank()) {
                                            true -> Icons.Default.Search
                                            false -> Icons.Default.Clear
                                        }, contentDescription = "Search clear icon"
                                    )
                                }
                            )
                        }
                    },
                )
                Column {
                    Text(
                        "Type",
                        modifier = Modifier.padding(
                            horizontal = 12.dp,
                        )
                    )
                    LazyRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                        // An empty item makes no content, but spacedBy still adds a gap next to
                        // it. Together with the trailing item, the chips are inset from both
                        // edges.
                        item {

                        }
                        items(typeFilters) { filterName ->
                            FilterChip(
                                selected = localFilter.value.isIn.let {
                                    // Maps isIn to one selected chip: true to Income, false to
                                    // Expense, null to All. The same mapping drives the border
                                    // below.
                                    if (it == true) filterName == "Income" else if (it == null) filterName == "All" else filterName == "Expense"
                                },
                                onClick = {
                                    localFilter.value = localFilter.value.copy(
                                        isIn = when (filterName) {
                                            "Income" -> true
                                            "Expense" -> false
                                            else -> null
                                        }, categories = setOf()
                                    )
                                },
                                label = { Text(filterName) },
                                colors = FilterChipDefaults.filterChipColors().copy(
                                    containerColor = Color.Transparent,
                                    selectedContainerColor = MaterialTheme.colorScheme.tertiary,
                                    selectedLabelColor = MaterialTheme.colorScheme.onTertiary,
                                ),
                                border = FilterChipDefaults.filterChipBorder(
                                    enabled = true,
                                    selected = localFilter.value.isIn
                                        .let { if (it == true) filterName == "Income" else if (it == null) filterName == "All" else filterName == "Expense" },
                                    borderColor = MaterialTheme.colorScheme.outline,
                                )
                            )
                        }
                        item {

                        }
                    }
                }
                Spacer(Modifier.height(8.dp))
                // The loan setting chosen here also controls the category row: ONLY_LOANS hides it
                // and takes categories out of the badge count.
                LoanCfgTagSelector(
                    localFilter.value.loanCfg,
                    {
                        localFilter.value = localFilter.value.copy(loanCfg = it)
                    },
                )
                categories?.let { categories ->
                    AnimatedVisibility(localFilter.value.loanCfg != LoanTxCfg.ONLY_LOANS) {
                        FlowRow(
                            Modifier.fillMaxWidth().padding(8.dp),
                            horizontalArrangement = Arrangement.spacedBy(6.dp),
                            verticalArrangement = Arrangement.spacedBy((-10).dp),
                        ) {
                            // The stored colour number is passed to Color as a packed ULong value.
                            categories.forEach {
                                CategoryFilterChip(
                                    uuid = it.id,
                                    name = it.name,
                                    icon = it.getIconResource(context),
                                    color = Color(it.color.toULong()),
                                    selected = it.id in localFilter.value.categories,
                                    onClick = {
                                        localFilter.value = localFilter.value.copy(
                                            categories = localFilter.value.categories.let { categories ->
                                                if (it in categories) categories - it else categories + it
                                            }
                                        )
                                    }
                                )
                            }
                        }
                    }
                }
                Spacer(Modifier.height(8.dp))

                data class DurationPreset(
                    val name: String,
                    val startDate: Instant?,
                    val endDate: Instant?,
                    val selected: Boolean
                )

                Column {
                    // Set to true while mapping when any preset's start and end equal the filter's
                    // dates exactly. "Custom" uses this to light up for ranges that match no
                    // preset.
                    var anyPresetSelected = false
                    val durationPresetListState = rememberLazyListState()
                    val scope = rememberCoroutineScope()

                    val durationPresets = durationsPresetsBase.map {
                        // Compares epoch millis, with null matching null. A filter with no dates
                        // therefore matches "Custom", whose dates are both null, but "Custom" uses
                        // its own rule below.
                        val selected = (localFilter.value.startDate == it.second?.toEpochMilli())
                                && (localFilter.value.endDate == it.third?.toEpochMilli())
                        if (selected) anyPresetSelected = true
                        DurationPreset(
                            name = it.first,
                            startDate = it.second,
                            endDate = it.third,
                            selected = selected
                        )
                    }

                    val dateFilterActive =
                        (localFilter.value.startDate != null) || (localFilter.value.endDate != null)

                    Text("Date", modifier = Modifier.padding(horizontal = 12.dp))
                    LazyRow(
                        state = durationPresetListState,
                        horizontalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        item {

                        }
                        itemsIndexed(durationPresets) { index, it ->
                            // "Custom" is highlighted when a date range is set that matches no preset
                            val selected =
                                if (it.name == "Custom") dateFilterActive && !anyPresetSelected else it.selected
                            FilterChip(
                                onClick = {
                                    if (it.name == "Custom") {
                                        datePickerVisible.value = true
                                    } else if (selectedDurationIndex.intValue == index) {
                                        // A second tap on the preset remembered in
                                        // selectedDurationIndex removes the date range.
                                        localFilter.value = localFilter.value.copy(
                                            startDate = null,
                                            endDate = null
                                        )
                                        selectedDurationIndex.intValue = -1
                                    } else {
                                        selectedDurationIndex.intValue = index
                                        localFilter.value = localFilter.value.copy(
                                            startDate = it.startDate?.toEpochMilli(),
                                            endDate = it.endDate?.toEpochMilli()
                                        )
                                    }
                                },
                                label = { Text(it.name) },
                                selected = selected,
                                colors = FilterChipDefaults.filterChipColors().copy(
                                    containerColor = Color.Transparent,
                                    selectedContainerColor = MaterialTheme.colorScheme.tertiary,
                                    selectedLabelColor = MaterialTheme.colorScheme.onTertiary,
                                ),
                                border = FilterChipDefaults.filterChipBorder(
                                    enabled = true,
                                    selected = selected,
                                    borderColor = MaterialTheme.colorScheme.outline,
                                ),
                                modifier = Modifier
                                    .height(30.dp)
                            )
                        }
                        item {

                        }
                    }
                    // Runs once when the card appears. If the carried-in dates match a preset, it
                    // restores that index so a tap can toggle it off, and scrolls the row to that
                    // chip.
                    LaunchedEffect(null) {
                        if (dateFilterActive) {
                            val index = durationPresets.indexOfFirst { it.selected }
                            if (index != -1) {
                                selectedDurationIndex.intValue = index
                                scope.launch {
                                    durationPresetListState.animateScrollToItem(index)
                                }
                            }
                        }
                    }
                }
                ListItem(
                    headlineContent = { },
                    modifier = Modifier.clickable { amtPickerVisible.value = true },
                    trailingContent = @Composable {
                        // An unset lower bound shows as 0.00 and an unset upper bound as "...".
                        Text("${localFilter.value.startAmt ?: "0.00"} to ${localFilter.value.endAmt ?: "..."}")
                    },
                    colors = ListItemDefaults.colors(containerColor = Color.Transparent)
                )
                HorizontalDivider()
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(12.dp),
                    horizontalArrangement = Arrangement.End,
                ) {
                    // Leaves localFilter alone. The parent rebuilds the default filter and closes
                    // the card.
                    TextButton(
                        onClick = { onReset() },
                        colors = ButtonDefaults.textButtonColors()
                            .copy(contentColor = MaterialTheme.colorScheme.error)
                    ) { Text("Reset") }
                    Spacer(Modifier.width(8.dp))
                    Button(
                        onClick = {
                            onConfirm(localFilter.value)
                        }
                    ) { Text("Confirm") }
                }
            }
        }
        Spacer(Modifier.height(8.dp))
    }

    // Not seeded from the filter, so the picker opens empty each time the card is composed.
    val dateRangePickerState = rememberDateRangePickerState()
    val closeDatePicker = { datePickerVisible.value = false }
    // Either picker value can be null, which leaves that side of the range open. The end is kept as
    // the end of its day, so the range's last day is included. Setting a custom range drops the
    // remembered preset index.
    val handleDateConfirm = {
        localFilter.value = localFilter.value.copy(
            startDate = dateRangePickerState.selectedStartDateMillis,
            endDate = dateRangePickerState.selectedEndDateMillis?.let { Instant.ofEpochMilli(it).endOfDay.toEpochMilli() }
        )
        selectedDurationIndex.intValue = -1
        datePickerVisible.value = false
    }
    // Dismissing without Confirm leaves the dates as they were.
    if (datePickerVisible.value) {
        DatePickerDialog(
            onDismissRequest = closeDatePicker,
            confirmButton = {
                Button(
                    onClick = handleDateConfirm
                ) { Text("Confirm") }
            }
        ) {
            DateRangePicker(
                state = dateRangePickerState,
                title = {},
                headline = {}
            )
        }
    }

    // Dismissing keeps the typed strings in startAmt and endAmt without applying them, so
    // reopening shows them again.
    val closeAmtPicker = { amtPickerVisible.value = false }
    // Seeded from the applied bounds, so confirming after changing only one keeps the other.
    val startAmt = remember { mutableStateOf(filter.startAmt?.toPlainString() ?: "") }
    val endAmt = remember { mutableStateOf(filter.endAmt?.toPlainString() ?: "") }
    // Blank or unparsable text becomes null, which leaves that bound open. Both bounds are
    // replaced together.
    val handleAmtConfirm = {
        localFilter.value = localFilter.value.copy(
            startAmt = startAmt.value.toBigDecimalOrNull(), endAmt = endAmt.value.toBigDecimalOrNull()
        )
        amtPickerVisible.value = false
    }
    if (amtPickerVisible.value) {
        AlertDialog(
            onDismissRequest = closeAmtPicker,
            confirmButton = {
                Button(
                    onClick = handleAmtConfirm
                ) { Text("Confirm") }
            },
            text = {
                Column {
                    // The field gets the parsed value and writes back a plain string, or an empty
                    // string when it reports null.
                    AmountInputField(
                        value = startAmt.value.toBigDecimalOrNull(), onValueChange = { startAmt.value = it?.toPlainString() ?: "" },
                        label = "Start Amount"
                    )
                    Spacer(Modifier.height(8.dp))
                    AmountInputField(
                        value = endAmt.value.toBigDecimalOrNull(), onValueChange = { endAmt.value = it?.toPlainString() ?: "" },
                        label = "End Amount"
                    )
                }
            }
        )
    }
}

/**
 * A filter chip tinted with the category colour: the icon on the left, the fill at 0.2 alpha when
 * selected, and the border in the full colour. A tap reports the chip's uuid.
 */
@Composable
private fun CategoryFilterChip(
    uuid: UUID,
    selected: Boolean = false,
    name: String,
    icon: Int? = null,
    color: Color,
    onClick: (UUID) -> Unit
) {
    FilterChip(
        selected = selected,
        onClick = { onClick(uuid) },
        label = { Text(name) },
        leadingIcon = { CategoryIcon(icon, color, unframed = true) },
        colors = FilterChipDefaults.filterChipColors(
            selectedContainerColor = color.copy(alpha = 0.2f),
        ),
        border = FilterChipDefaults.filterChipBorder(
            borderColor = color,
            selected = selected,
            enabled = true
        ),
    )
}
