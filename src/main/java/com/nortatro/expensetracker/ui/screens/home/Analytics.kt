/*
 * Builds the analytics screen: a header whose icon, like the "Since" row, opens a filter sheet,
 * followed by a scrollable list of cards. Each card has a title, chips that pick a view when there
 * is more than one, and a chart for the picked view. The chart composables read the selected range
 * and loan setting from AnalyticsState and use them as LaunchedEffect keys. Each time a key
 * changes they query the transactions repository for the selected user, turn the sums into chart
 * models and swap a loader for the chart. One card sums income and expense per unit of the range
 * for a grouped bar chart or two-line chart, and the other sums per category for donut charts with
 * a legend.
 */
package com.nortatro.expensetracker.ui.screens.home

import android.text.TextUtils
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import co.yml.charts.axis.AxisData
import co.yml.charts.common.model.PlotType
import co.yml.charts.common.model.Point
import co.yml.charts.ui.barchart.GroupBarChart
import co.yml.charts.ui.barchart.models.BarData
import co.yml.charts.ui.barchart.models.BarPlotData
import co.yml.charts.ui.barchart.models.BarStyle
import co.yml.charts.ui.barchart.models.GroupBar
import co.yml.charts.ui.barchart.models.GroupBarChartData
import co.yml.charts.ui.barchart.models.GroupSeparatorConfig
import co.yml.charts.ui.barchart.models.SelectionHighlightData
import co.yml.charts.ui.linechart.LineChart
import co.yml.charts.ui.linechart.model.Line
import co.yml.charts.ui.linechart.model.LineChartData
import co.yml.charts.ui.linechart.model.LinePlotData
import co.yml.charts.ui.linechart.model.LineStyle
import co.yml.charts.ui.linechart.model.SelectionHighlightPoint
import co.yml.charts.ui.linechart.model.SelectionHighlightPopUp
import co.yml.charts.ui.piechart.charts.DonutPieChart
import co.yml.charts.ui.piechart.models.PieChartConfig
import co.yml.charts.ui.piechart.models.PieChartData
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.DropdownInputItem
import com.nortatro.expensetracker.ui.composables.LoadingIcon
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.ui.theme.green20
import com.nortatro.expensetracker.ui.theme.red20
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.Formatter
import com.nortatro.expensetracker.util.LoanTxCfg
import com.nortatro.expensetracker.util.toLocalMilli
import kotlinx.coroutines.flow.first
import unnamed.FinPalette
import unnamed.LocalFinPalette
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.time.Instant
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

/**
 * Dropdown options that pair each DateUnit with the label shown for it, in the order months,
 * weeks, days.
 */
val dateUnits = listOf(
    DropdownInputItem(id = DateUnit.MONTH, label = "Months"),
    DropdownInputItem(id = DateUnit.WEEK, label = "Weeks"),
    DropdownInputItem(id = DateUnit.DAY, label = "Days"),
)

/**
 * Top-level analytics screen. It holds the list of cards and whether the filter sheet is open, and
 * on entry it loads the stored loan preference into AnalyticsState so the charts query with it.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsScreen() {

    // Each card's content lambda receives the index of the chip picked in AnalyticsCardContent.
    // Transactions History has a single view entry, so it shows no chips and its chart is only
    // ever asked for index 0, the bar view. Categories maps index 0 to Expense and 1 to Income,
    // which matches the graphType == 0 test in MonthlyCategorizedExpensesChart.
    val analyticsItems = listOf<AnalyticsItem>(
        AnalyticsItem(
            title = "Transactions History",
            viewData = listOf(
                AnalyticsItemViewData(
                    name = "Bar",
                    iconResource = R.drawable.round_bar_chart_24
                )
            ),
            content = {
                MonthlyIncomeExpenseChart(it)
            }
        ),
        AnalyticsItem(
            title = "Categories",
            viewData = listOf(
                AnalyticsItemViewData(
                    name = "Expense",
                    iconResource = R.drawable.rounded_arrow_outward_24
                ),
                AnalyticsItemViewData(
                    name = "Income",
                    iconResource = R.drawable.rounded_arrow_inward_24
                ),
            ),
            content = {
                MonthlyCategorizedExpensesChart(it)
            }
        )
    )

    // Set to true by both the header icon and the "Since" row. It is set back to false only
    // through the sheet's dismiss callback.
    var filterShown by remember { mutableStateOf(false) }


    val context = LocalContext.current
    val appDataStore = AppDataStore(context)
    // Keyed on Unit, so this runs once each time the screen enters composition. It writes SHOWN or
    // HIDDEN into AnalyticsState.loanCfg from the stored flag, replacing any other value held
    // there. Both chart effects use loanCfg as a key, so they query again if the write changes it.
    LaunchedEffect(Unit) {
        AnalyticsState.loanCfg.value = if (appDataStore.getLoansShownWithTxData())
            LoanTxCfg.SHOWN else LoanTxCfg.HIDDEN
    }


    Column {
        ScreenHeader(title = "Analytics") {
            // SPACE FOR THE FILTER ICON
            IconButton(
                onClick = { filterShown = true },
            ) {
                Icon(
                    painter = painterResource(R.drawable.rounded_line_axis_24),
                    contentDescription = "filter analytics",
                )
            }
        }
        // The first item is the "Since" row. Next comes one card per entry in analyticsItems, then
        // a fixed 90 dp spacer.
        LazyColumn(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(CircleShape)
                        .background(MaterialTheme.colorScheme.surfaceContainer)
                        .clickable { filterShown = true }
                        .padding(16.dp)
                ) {
                    Text("Since:", style = MaterialTheme.typography.headlineSmall)
                    // Shows the start of the range, taken from the last element of lastUnits,
                    // which must therefore be non-empty. It is formatted in UTC for the same
                    // reason the chart labels are: the unit starts are local times stored as UTC
                    // instants.
                    Text(
                        text = SimpleDateFormat("MMM dd, yyyy", Locale.getDefault())
                            .apply { timeZone = TimeZone.getTimeZone("UTC") }
                            .format(AnalyticsState.lastUnits.last().toEpochMilli()),
                        style = MaterialTheme.typography.titleMedium
                    )
                }
            }
            // shownType is remembered inside each item, so every card keeps its own chip choice. A
            // chip tap on one card does not change the view on another.
            items(analyticsItems.size) { index ->
                val shownType = remember { mutableIntStateOf(0) }
                Column(
                    verticalArrangement = Arrangement.spacedBy(0.dp),
                    horizontalAlignment = Alignment.Start,
                    modifier = Modifier
                        .clip(MaterialTheme.shapes.medium)
                        .background(MaterialTheme.colorScheme.surfaceContainer)
                        .padding(8.dp)
                ) {
                    // The per-card state is passed down rather than created inside
                    // AnalyticsCardContent, so the chip selection belongs to this list item.
                    AnalyticsCardContent(analyticsItems[index], shownType)
                }
            }
            item {
                Spacer(Modifier.height(90.dp))
            }
        }
    }
    // The sheet is composed only while filterShown is true. Dismissing it removes it from the
    // composition.
    if (filterShown) {
        AnalyticsFilterSheet(
            onDismiss = { filterShown = false }
        )
    }
}

/**
 * The title, the chips that choose the view and the chosen view of one analytics item.
 */
@Composable
fun AnalyticsCardContent(item: AnalyticsItem, selectedMemoryPoint: MutableIntState) {
    // Delegates to the caller's MutableIntState. A chip click writes into the state remembered by
    // the list item, and the new value reaches item.content on the next recomposition.
    var shownType by selectedMemoryPoint
    Text(
        text = item.title,
        style = MaterialTheme.typography.titleLarge,
        fontWeight = FontWeight.ExtraBold
    )
    // Chips appear only when an item has two or more views. With one view shownType stays at its
    // starting value of 0.
    if (item.viewData.size > 1) Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A chip counts as selected when its position in viewData equals shownType. Clicking it
        // stores that position, so the order of viewData decides which index each view gets.
        item.viewData.forEachIndexed { i, viewData ->
            FilterChip(
                selected = i == shownType,
                onClick = { shownType = i },
                label = { Text(viewData.name) },
                leadingIcon = {
                    Icon(
                        painter = painterResource(viewData.iconResource),
                        contentDescription = null
                    )
                }
            )
            Spacer(Modifier.width(8.dp))
        }
    }

    // The content lambda decides what the index means. Here it is either a chart type or expense
    // versus income.
    item.content(shownType)
}

/**
 * Draws income against expense for each unit of the selected range. View 0 is a grouped bar chart
 * with a legend and view 1 is a two-line chart. Data is loaded by the LaunchedEffect below, and a
 * loader is shown until both chart models are set.
 */
@Composable
fun MonthlyIncomeExpenseChart(view: Int) {
    // Without a selected user nothing is drawn and no query runs.
    val profile = AppState.selectedUser ?: return
    // True from the start of each effect run until both chart models are stored. While true,
    // AnimatedContent shows the loader.
    val fetching = remember { mutableStateOf(true) }
    // Set by fetchData. When true, "No Data" is shown instead of a chart, even if chart models
    // exist.
    val thereIsNoData = remember { mutableStateOf(false) }
    val context = LocalContext.current
    val financeRepository = AppDataContainer(context).transactionsRepository
    val palette = LocalFinPalette.current
    val colorScheme = MaterialTheme.colorScheme
    // One (label, income, expense) entry per unit, in lastUnits order. fetchData fills it and
    // createChartData reads it within the same effect run, so axis labels and points come from
    // that run's queries.
    val monthlyStatistics = mutableListOf<Triple<String, Float, Float>>()
    // Written at the end of fetchData and read by createChartData as the top of the Y axis.
    var maxValue = 0f
    // Remembered across recompositions, so the last built models stay visible while the effect
    // runs again.
    var barChartData = remember { mutableStateOf<GroupBarChartData?>(null) }
    var lineChartData = remember { mutableStateOf<LineChartData?>(null) }

    // Collects income and expense totals for every unit of the selected range
    suspend fun fetchData() {
        // The unit starts are local times kept as UTC, so they are formatted in UTC.
        val monthLongFormat = SimpleDateFormat("MMM", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Month ranges are labelled with the short month name. Week and day ranges are labelled
        // with the day and month of the unit's first day.
        val dayLongFormat = SimpleDateFormat("dd/MM", Locale.getDefault())
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
        // Read once before the loop, so every unit in one run is queried with the same loan
        // setting.
        val loanTxCfg = AnalyticsState.loanCfg.value
        // Running maximum across all units, starting at zero.
        var largestAmount = 0f
        // Every entry of lastUnits is the start of one unit, and the X axis follows the same order
        // as this list.
        AnalyticsState.lastUnits.forEach { unitStart ->
            val firstOfTimeUnit = unitStart.toEpochMilli()
            // rangeState.value.first holds the DateUnit of the range. Only MONTH uses the
            // month-name format.
            val label = if (AnalyticsState.rangeState.value.first == DateUnit.MONTH)
                monthLongFormat.format(firstOfTimeUnit)
            else dayLongFormat.format(firstOfTimeUnit)
            // The end of the unit comes from getLastUnitOfRange, so each query covers exactly one
            // unit from its start to its end.
            val lastOfTimeUnit = AnalyticsState.getLastUnitOfRange(
                unitStart
            ).toEpochMilli()
            // Flow.first() takes a single emission and then cancels the collection. Later database
            // changes do not redraw the chart until an effect key changes.
            val amount = financeRepository
                .getIncomeAmountBetween(
                    userId = profile.id,
                    start = firstOfTimeUnit,
                    end = lastOfTimeUnit,
                    loanCfg = loanTxCfg
                )
                .first().toFloat()
            val expense = financeRepository
                .getExpenseAmountBetween(
                    userId = profile.id,
                    start = firstOfTimeUnit,
                    end = lastOfTimeUnit,
                    loanCfg = loanTxCfg
                )
                .first().toFloat()
            // The label, income and expense are kept together so the bar groups and line points
            // for one unit share an index.
            monthlyStatistics.add(Triple(label, amount, expense))
            // largestAmount ends up as the largest single income or expense in any unit of the
            // range. It is not a total, and it sets the Y axis scale.
            if (amount > largestAmount) largestAmount = amount
            if (expense > largestAmount) largestAmount = expense
        }
        // True only when no unit has income or expense above zero. For example, if every unit sums
        // to 0 for both, the card shows "No Data".
        thereIsNoData.value = largestAmount == 0f
        // Example: one unit with income 300 and expense 500 and another with income 800 and
        // expense 200 give maxValue 800.
        maxValue = largestAmount
    }

    // Calls fetchData first, because the axes need the number of units and the maximum amount
    // before they can be built. It returns both chart models at once, so switching views never
    // needs a second query.
    suspend fun createChartData(): Pair<GroupBarChartData, LineChartData> {
        fetchData()

        val maxAmount = maxValue

        // With 4 steps the Y axis has 5 labels, indexes 0 to 4, running from 0 up to maxAmount.
        val numSteps = 4
        // There is one step fewer than there are units. Six units give 5 steps and label lookups
        // at indexes 0 to 5, each reading that unit's label from monthlyStatistics.
        val xAxisData = AxisData.Builder()
            .axisStepSize(30.dp)
            .steps(monthlyStatistics.size - 1)
            .labelData { index -> monthlyStatistics[index].first }
            .axisOffset(20.dp)
            .axisLabelColor(colorScheme.outline)
            .axisLineColor(colorScheme.outline)
            .endPadding(16.dp)
            .shouldDrawAxisLineTillEnd(true)
            .apply {
                // Only the bar view gets extra start padding. The line chart reuses this axis but
                // copies it with startDrawPadding set to 0 dp.
                if (view == 0) {
                    startPadding(16.dp)
                    startDrawPadding(20.dp)
                }
            }
            .build()
        // The Y axis is shared by both charts, so they scale the same way.
        val yAxisData = AxisData.Builder()
            .steps(numSteps)
            .labelAndAxisLinePadding(20.dp)
            .axisOffset(20.dp)
            .labelData { index ->
                // Y-axis label as a formatted amount
                val currentStep = index * (maxAmount / numSteps)
                // Each label is index times a quarter of maxAmount, rounded half up to a whole
                // number. For a max of 1003 the step is 250.75, so index 1 shows 251 and index 4
                // shows 1003. Building the BigDecimal from the float's string keeps the short
                // decimal form of the float.
                val formattedValue =
                    BigDecimal(currentStep.toString()).setScale(
                        0,
                        RoundingMode.HALF_UP
                    )
                // Amounts are formatted with 0 decimals, and 10000 is passed as the third
                // argument.
                Formatter.formatAmount(formattedValue, 0, 10000)
            }
            .backgroundColor(colorScheme.surfaceContainerLowest)
            .axisLabelColor(colorScheme.outline)
            .axisLineColor(colorScheme.outline)
            .build()

        // Builds one group per unit with two bars, income first and expense second. The two
        // palette colours are listed in the same order as the bars, green20 then red20. Each bar's
        // x is fixed at 0 and only y carries the amount.
        fun createGroupData(
            monthlyStatistics: List<Triple<String, Float, Float>>,
            colorScheme: ColorScheme,
            xAxisData: AxisData,
            yAxisData: AxisData
        ): GroupBarChartData {
            val dataPoints = monthlyStatistics.map { entry ->
                val (month, amount, expense) = entry
                GroupBar(
                    label = month,
                    listOf(
                        BarData(
                            point = Point(x = 0f, y = amount),
                            label = "Income"
                        ),
                        BarData(
                            point = Point(x = 0f, y = expense),
                            label = "Expense"
                        )
                    )
                )
            }

            // Bars are 2 dp wide. A tapped bar is highlighted in the primary colour, and its
            // pop-up shows the amount with no decimals.
            val barPlotData = BarPlotData(
                groupBarList = dataPoints,
                barColorPaletteList = listOf(green20, red20),
                barStyle = BarStyle(
                    barWidth = 2.dp,
                    selectionHighlightData = SelectionHighlightData(
                        highlightTextOffset = 8.dp,
                        highlightTextColor = colorScheme.onBackground,
                        highlightBarColor = colorScheme.primary,
                        highlightPopUpCornerRadius = CornerRadius(8f),
                        backgroundColorFilter = ColorFilter.tint(colorScheme.surfaceContainer),
                        groupBarPopUpLabel = { _, y ->
                            Formatter.formatAmount(
                                amount = BigDecimal(y.toString()),
                                decimals = 0
                            )
                        }
                    )
                )
            )
            // Lines between unit groups use the surfaceContainerHighest colour.
            val groupSeparatorConfig = GroupSeparatorConfig(
                groupSeparatorColor = colorScheme.surfaceContainerHighest
            )
            // The group chart uses the shared axes with 4 dp between groups, on the same
            // background as the card area.
            return GroupBarChartData(
                barPlotData = barPlotData,
                xAxisData = xAxisData,
                yAxisData = yAxisData,
                paddingBetweenGroups = 4.dp,
                backgroundColor = colorScheme.surfaceContainerLowest,
                groupSeparatorConfig = groupSeparatorConfig
            )
        }

        // Builds two lines over the same X positions, where x is the unit's index in
        // monthlyStatistics. The green line is income and the red line is expense.
        fun createLineData(
            monthlyStatistics: List<Triple<String, Float, Float>>,
            palette: FinPalette,
            colorScheme: ColorScheme,
            xAxisData: AxisData,
            yAxisData: AxisData
        ): LineChartData {
            // A shared pop-up template that each line copies with its own colours. The label is
            // padded with a space on each side of the formatted amount.
            val selectionHighlightPopUp = SelectionHighlightPopUp(
                backgroundAlpha = 1f,
                backgroundCornerRadius = CornerRadius(8f),
                popUpLabel = { _, y ->
                    " " + Formatter.formatAmount(
                        amount = BigDecimal(y.toString()),
                        decimals = 0
                    ) + " "
                }
            )
            // Income uses the palette's success colours for its highlight. Expense uses the error
            // colours from the colour scheme.
            return LineChartData(
                linePlotData = LinePlotData(
                    lines = listOf(
                        Line(
                            dataPoints = monthlyStatistics.mapIndexed { index, monthData ->
                                Point(
                                    x = index.toFloat(),
                                    y = monthData.second,
                                )
                            },
                            lineStyle = LineStyle(
                                color = green20
                            ),
                            selectionHighlightPoint = SelectionHighlightPoint(
                                color = palette.success
                            ),
                            selectionHighlightPopUp = selectionHighlightPopUp.copy(
                                backgroundColor = palette.successContainer,
                                labelColor = palette.onSuccessContainer
                            )
                        ),
                        Line(
                            dataPoints = monthlyStatistics.mapIndexed { index, monthData ->
                                Point(
                                    x = index.toFloat(),
                                    y = monthData.third,
                                )
                            },
                            lineStyle = LineStyle(
                                color = red20
                            ),
                            selectionHighlightPoint = SelectionHighlightPoint(
                                color = colorScheme.error
                            ),
                            selectionHighlightPopUp = selectionHighlightPopUp.copy(
                                backgroundColor = colorScheme.errorContainer,
                                labelColor = colorScheme.onErrorContainer
                            )
                        )
                    )
                ),
                xAxisData = xAxisData.copy(startDrawPadding = 0.dp),
                yAxisData = yAxisData,
                backgroundColor = colorScheme.surfaceContainerLowest
            )
        }

        // Both models are built from the same statistics and axis data, so the two views always
        // agree.
        return Pair(
            createGroupData(
                monthlyStatistics,
                colorScheme, xAxisData, yAxisData
            ),
            createLineData(monthlyStatistics, palette, colorScheme, xAxisData, yAxisData)
        )
    }

    // Runs again whenever the view index, range or loan setting changes. Switching views also
    // queries again, even though both models are rebuilt on every run. fetching is set before the
    // work and cleared after it, so the loader covers the whole run.
    LaunchedEffect(view, AnalyticsState.rangeState.value, AnalyticsState.loanCfg.value) {
        fetching.value = true
        // Both models are assigned before fetching goes back to false, so the chart never appears
        // with only one model set.
        val (barData, lineData) = createChartData()
        barChartData.value = barData
        lineChartData.value = lineData
        fetching.value = false
    }
    Column(
        Modifier
            .background(colorScheme.surfaceContainerLowest)
            .fillMaxWidth()
    ) {
        // The target state includes the loading flag, both models and the view, so any change
        // among them fades the old content out and the new content in.
        AnimatedContent(
            targetState = Pair(fetching.value, Triple(barChartData.value, lineChartData.value, view)),
            transitionSpec = { fadeIn() togetherWith fadeOut() },
            label = "Monthly Exp Chart Anim",
        ) { (shouldLoad, charts) ->
            if (shouldLoad) AnalyticsChartLoader()
            else if (thereIsNoData.value) AnalyticsEmptyMessage("No Data")
            else {
                // Index 0 with a bar model draws the bar chart and index 1 with a line model draws
                // the line chart. Any other combination, including a missing model, falls back to
                // the loader.
                if (charts.first != null && charts.third == 0) {
                    Column() {
                        // The Income and Expense legend appears only in the bar view.
                        AnalyticsLegendRow(
                            listOf(
                                AnalyticsLegendRowItem(green20, "Income"),
                                AnalyticsLegendRowItem(red20, "Expense")
                            )
                        )
                        // The !! is reached only after the branch condition has checked that the
                        // model is not null.
                        GroupBarChart(
                            modifier = Modifier
                                .fillMaxWidth()
                                .height(250.dp),
                            groupBarChartData = charts.first!!
                        )
                    }

                } else if (charts.second != null && charts.third == 1) {
                    // The line view has no legend row, only the chart.
                    LineChart(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(250.dp),
                        lineChartData = charts.second!!,
                    )
                } else {
                    AnalyticsChartLoader()
                }
            }
        }
    }
}

/**
 * Draws donut charts of per-category sums over the whole range, for expenses when graphType is 0
 * and for income otherwise. One effect run builds both charts and records which category ids
 * appeared, which the expense legend uses to filter its rows.
 */
@Composable
fun MonthlyCategorizedExpensesChart(graphType: Int) {
    // Expense categories with this id are always listed in the expense legend, whether or not they
    // have a slice.
    val uncategorizedId = UUID(0, 0)
    // The range runs from the start of the oldest unit to the end of the unit that contains the
    // current time. Both are local times already: the query adds the zone offset to createdAt.
    val defaultFirstTimeUnit = AnalyticsState.lastUnits.last()
    val defaultLastTimeUnit = AnalyticsState.getLastUnitOfRange(Instant.ofEpochMilli(Instant.now().toLocalMilli()))
    // Captured here and used inside the effect lambda for the colours of loan and uncategorized
    // slices.
    val colorScheme = MaterialTheme.colorScheme
    val fetching = remember { mutableStateOf(true) }
    // Slices look up names and colours in this list, so a row whose id is missing from it is drawn
    // as Loan or Uncategorized.
    val categories = AppState.categories
    // Without a selected user nothing is drawn and no query runs.
    val selectedUser = AppState.selectedUser ?: return
    val context = LocalContext.current
    val financeRepository = AppDataContainer(context).transactionsRepository
    // With no categories at all the card shows "No Categories" and the effect is never started.
    if (categories.isNullOrEmpty()) {
        AnalyticsEmptyMessage("No Categories")
        return
    }
    val pieChartDataIncome = remember { mutableStateOf<PieChartData?>(null) }
    val pieChartDataExpenses = remember { mutableStateOf<PieChartData?>(null) }
    // A snapshot list, so adding ids during the effect triggers recomposition of the legend that
    // reads it.
    val pieAvailableCategories = remember { mutableStateListOf<UUID>() }

    // graphType is not a key. Both charts are built in one run, so switching between Expense and
    // Income only changes which remembered chart is shown, with no new query.
    LaunchedEffect(AnalyticsState.rangeState.value, AnalyticsState.loanCfg.value) {
        fetching.value = true
        // Old charts and legend ids are cleared before refetching, so a new range or loan setting
        // never shows slices or legend rows from the previous one.
        pieChartDataExpenses.value = null
        pieChartDataIncome.value = null
        pieAvailableCategories.clear()
        val loanTxCfg = AnalyticsState.loanCfg.value
        // Both queries cover the same window and loan setting. Each takes one emission from its
        // flow.
        val expenses = financeRepository.getCategorizedSumOfExpensesBetween(
            userId = selectedUser.id,
            start = defaultFirstTimeUnit.toEpochMilli(),
            end = defaultLastTimeUnit.toEpochMilli(),
            loanCfg = loanTxCfg
        ).first()
        val incomes = financeRepository.getCategorizedSumOfIncomeBetween(
            userId = selectedUser.id,
            start = defaultFirstTimeUnit.toEpochMilli(),
            end = defaultLastTimeUnit.toEpochMilli(),
            loanCfg = loanTxCfg
        ).first()
        // Turns one (categoryId, amount, isLoan) row into a slice and records any non-null id it
        // has not seen before. A known category gives its own name and stored colour. An unknown
        // or null id with isLoan true gives a "Loan" slice in the primary colour. Otherwise it
        // gives an "Uncategorized" slice in the outline colour.
        val createCategorySlice: (Triple<UUID?, BigDecimal, Boolean>) -> PieChartData.Slice = { triple ->
            val categoryId = triple.first
            val amount = triple.second
            val isLoan = triple.third
            if (categoryId != null && categoryId !in pieAvailableCategories)
                pieAvailableCategories.add(categoryId)
            val category = categories.firstOrNull { it.id == categoryId }
            val color = if (category != null)
                Color(category.color.toULong())
            else if (isLoan) colorScheme.primary else colorScheme.outline
            val slice =
                if (category != null) PieChartData.Slice(
                    label = category.name,
                    value = amount.toFloat(),
                    color = color
                ) else PieChartData.Slice(
                    label = if (isLoan) "Loan" else "Uncategorized",
                    value = amount.toFloat(),
                    color = color
                )
            slice
        }
        // An empty result leaves the model null, which the UI shows as "No Data".
        if (incomes.isNotEmpty()) pieChartDataIncome.value = PieChartData(
            slices = incomes.map {
                createCategorySlice(
                    Triple(
                        it.categoryId,
                        it.amount,
                        it.isLoan
                    )
                )
            },
            plotType = PlotType.Donut
        )
        // Expense rows pass through the same slice builder, so their ids are added to
        // pieAvailableCategories as well.
        if (expenses.isNotEmpty()) pieChartDataExpenses.value = PieChartData(
            slices = expenses.map {
                createCategorySlice(
                    Triple(
                        it.categoryId,
                        it.amount,
                        it.isLoan
                    )
                )
            },
            plotType = PlotType.Donut
        )
        // Cleared only after both models are set, so the chart area shows the loader until the
        // whole run completes.
        fetching.value = false
    }

    // Slice labels show values with the sum visible, ellipsized at the end if too long, and the
    // chart animates for 1000 ms.
    val pieChartConfig = PieChartConfig(
        showSliceLabels = true,
        isAnimationEnable = true,
        animationDuration = 1000,
        labelVisible = true,
        labelType = PieChartConfig.LabelType.VALUE,
        labelColor = colorScheme.onBackground,
        backgroundColor = colorScheme.surfaceContainerLowest,
        sliceLabelEllipsizeAt = TextUtils.TruncateAt.END,
        chartPadding = 32,
        isSumVisible = true
    )

    // While fetching, only the loader is shown. The charts and legends are composed once fetching
    // is false.
    if (!fetching.value) {
        // Animates only on the switch between expense and income, keyed by the graphType == 0
        // test.
        AnimatedContent(
            graphType == 0,
            label = "Monthly Categorized Expenses Chart Anim"
        ) { showExpenses ->
            Column(
                Modifier
                    .background(colorScheme.surfaceContainerLowest)
                    .fillMaxWidth()
            ) {
                if (showExpenses) {
                    if (pieChartDataExpenses.value == null) AnalyticsEmptyMessage("No Data")
                    else {
                        val statistics = mutableListOf<AnalyticsLegendRowItem>()
                        // With ONLY_LOANS the legend list stays empty, so only the chart is shown.
                        if (AnalyticsState.loanCfg.value != LoanTxCfg.ONLY_LOANS) {
                            AppState.expenseCategories!!.forEach {
                                // Lists only expense categories that appeared in a slice, plus the
                                // category whose id equals uncategorizedId. Each row carries the
                                // category's icon.
                                if (
                                    it.id == uncategorizedId ||
                                    it.id in pieAvailableCategories
                                ) {
                                    statistics.add(
                                        AnalyticsLegendRowItem(
                                            color = Color(it.color.toULong()),
                                            label = it.name,
                                            icon = it.getIconResource(context)
                                        )
                                    )
                                }
                            }
                            // The Loan row appears unless loans are HIDDEN.
                            if (AnalyticsState.loanCfg.value != LoanTxCfg.HIDDEN)
                                statistics.add(
                                    AnalyticsLegendRowItem(
                                        color = colorScheme.primary,
                                        label = "Loan",
                                    )
                                )
                            // The Uncategorized row is always added last when the legend is shown.
                            statistics.add(
                                AnalyticsLegendRowItem(
                                    color = colorScheme.outline,
                                    label = "Uncategorized",
                                )
                            )
                        }
                        Column {
                            AnalyticsLegendRow(statistics)

                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top
                            ) {
                                // The value is non-null here, because the null case was handled by
                                // the "No Data" branch above.
                                DonutPieChart(
                                    modifier = Modifier.height(250.dp),
                                    pieChartDataExpenses.value!!,
                                    pieChartConfig
                                )
                            }
                            Spacer(Modifier.height(16.dp))
                        }
                    }
                } else {
                    // Same layout as the expense branch, but built from the income model and
                    // income categories.
                    if (pieChartDataIncome.value == null) AnalyticsEmptyMessage("No Data")
                    else {
                        val statistics = mutableListOf<AnalyticsLegendRowItem>()
                        if (AnalyticsState.loanCfg.value != LoanTxCfg.ONLY_LOANS) {
                            // Unlike the expense legend, every income category is listed, whether
                            // or not it has a slice, and no icons are shown.
                            AppState.incomeCategories!!.forEach {
                                statistics.add(
                                    AnalyticsLegendRowItem(
                                        color = Color(it.color.toULong()),
                                        label = it.name
                                    )
                                )
                            }
                            if (AnalyticsState.loanCfg.value != LoanTxCfg.HIDDEN)
                                statistics.add(
                                    AnalyticsLegendRowItem(
                                        color = colorScheme.primary,
                                        label = "Loan",
                                    )
                                )
                            statistics.add(
                                AnalyticsLegendRowItem(
                                    color = colorScheme.outline,
                                    label = "Uncategorized",
                                )
                            )
                        }
                        Column {
                            AnalyticsLegendRow(statistics)
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Center,
                                verticalAlignment = Alignment.Top
                            ) {
                                DonutPieChart(
                                    modifier = Modifier.height(250.dp),
                                    pieChartDataIncome.value!!,
                                    pieChartConfig
                                )
                            }
                            Spacer(Modifier.height(16.dp))
                        }
                    }
                }
            }
        }
    } else {
        AnalyticsChartLoader()
    }
}

@Composable
fun AnalyticsEmptyMessage(text: String) {
    // Uses the same 250 dp height as the charts and the loader, so swapping between them keeps the
    // card the same height.
    Row(
        modifier = Modifier
            .background(MaterialTheme.colorScheme.surfaceContainerLowest)
            .fillMaxWidth()
            .height(250.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(text)
    }
}

/**
 * A small "Alpha" tag that opens a warning dialog when tapped. The dialog also opens by itself the
 * first time, as tracked by a flag in AppDataStore.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsAlphaTag() {
    val context = LocalContext.current
    val appDataStore = AppDataStore(context)
    val showDialog = remember { mutableStateOf(false) }
    // If the stored flag is not yet set, this shows the dialog and sets the flag. Later displays
    // then open the dialog only on a tap.
    LaunchedEffect(appDataStore) {
        if (!appDataStore.getAnalyticsAlphaMessage()) {
            showDialog.value = true
            appDataStore.setAnalyticsAlphaMessage(true)
        }
    }
    Surface(
        onClick = { showDialog.value = true },
        shape = MaterialTheme.shapes.small,
        tonalElevation = 4.dp,
    ) {
        Text(
            text = "Alpha",
            color = MaterialTheme.colorScheme.primary,
            modifier = Modifier.padding(
                horizontal = 5.dp, vertical = 0.dp
            ),
            textAlign = TextAlign.Center
        )
    }
    // Both the OK button and a dismiss request close the dialog by clearing showDialog.
    if (showDialog.value) {
        AlertDialog(
            onDismissRequest = { showDialog.value = false },
            confirmButton = {
                TextButton(
                    onClick = { showDialog.value = false }
                ) {
                    Text(
                        text = "OK",
                        color = MaterialTheme.colorScheme.primary
                    )
                }
            },
            icon = {
                Icon(
                    painter = painterResource(R.drawable.rounded_warning_24),
                    contentDescription = "Warning"
                )
            },
            title = { Text("Warning!", fontWeight = FontWeight.Bold) },
            text = {
                Text("This feature is currently in alpha phase, which means it's still under development and may have limited functionality or contain bugs")
            }
        )
    }
}

@Composable
fun AnalyticsChartLoader(

) {
    LoadingIcon(
        Modifier
            .height(250.dp)
            .background(MaterialTheme.colorScheme.surfaceContainerLowest)
            .fillMaxWidth()
    )
}

/**
 * Bottom sheet for the analytics filters. Charts keyed on AnalyticsState.rangeState and loanCfg
 * query again whenever those values change.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AnalyticsFilterSheet(
    onDismiss: () -> Unit
) {
    ModalBottomSheet(
        onDismissRequest = onDismiss,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.padding(horizontal = 16.dp)
        ) {
            // The heading shows the second part of rangeState inside the parentheses.
            Text(
                "Amount (${AnalyticsState.rangeState.value.second})",
                color = MaterialTheme.colorScheme.onBackground
            )
            AnalyticsFilterSheetContent()

        }
    }
}

/**
 * A horizontally scrolling legend. Each entry is a colour dot, a label and an optional icon, with
 * 16 dp of spacing at both ends.
 */
@Composable
fun AnalyticsLegendRow(legendItems: List<AnalyticsLegendRowItem> = listOf()) {
    LazyRow(Modifier.padding(vertical = 16.dp)) {
        item {
            Spacer(Modifier.width(16.dp))
        }
        items(legendItems.size) { index ->
            Row(
                Modifier.padding(start = 8.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // A 12 dp circle filled with the entry's colour. It has no content and serves only
                // as a colour swatch.
                Surface(
                    shape = CircleShape,
                    color = legendItems[index].color,
                    contentColor = legendItems[index].color,
                    modifier = Modifier.size(12.dp)
                ) {}
                Spacer(Modifier.width(8.dp))
                // The label and the icon box are aligned by baseline, so the icon sits on the text
                // line.
                Text(
                    legendItems[index].label,
                    modifier = Modifier.alignByBaseline()
                )
                // The icon is optional. When it is present it gets a 4 dp gap and is tinted
                // onBackground. The !! below is reached only after this null check.
                if (legendItems[index].icon != null) {
                    Spacer(Modifier.width(4.dp))
                    Box(
                        modifier = Modifier.alignByBaseline()
                    ) {
                        Image(
                            painter = painterResource(legendItems[index].icon!!),
                            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onBackground),
                            contentDescription = null
                        )
                    }
                }
            }

            // This 8 dp spacer plus the next entry's 8 dp start padding gives a 16 dp gap between
            // one label and the next dot.
            Spacer(Modifier.width(8.dp))
        }
        item {
            Spacer(Modifier.width(16.dp))
        }
    }
}
