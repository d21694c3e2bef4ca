// A small stand-in for the ycharts library (co.yml.charts), written for this project: only what the
// app calls.
package co.yml.charts.ui.barchart.models

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.Dp
import co.yml.charts.axis.AxisData
import co.yml.charts.common.model.Point

/** One bar: its height is point.y. */
data class BarData(val point: Point, val label: String)

/** The bars drawn side by side at one x position. */
data class GroupBar(val label: String, val barList: List<BarData>)

/** How a bar and the pop-up of a chosen group look; groupBarPopUpLabel(group index, y). */
data class SelectionHighlightData(
    val highlightTextOffset: Dp,
    val highlightTextColor: Color,
    val highlightBarColor: Color,
    val highlightPopUpCornerRadius: CornerRadius,
    val backgroundColorFilter: ColorFilter,
    val groupBarPopUpLabel: (Int, Float) -> String,
)

data class BarStyle(val barWidth: Dp, val selectionHighlightData: SelectionHighlightData)

/** Bar i of every group is drawn in barColorPaletteList[i]. */
data class BarPlotData(
    val groupBarList: List<GroupBar>,
    val barColorPaletteList: List<Color>,
    val barStyle: BarStyle,
)

data class GroupSeparatorConfig(val groupSeparatorColor: Color)

data class GroupBarChartData(
    val barPlotData: BarPlotData,
    val xAxisData: AxisData,
    val yAxisData: AxisData,
    val paddingBetweenGroups: Dp,
    val backgroundColor: Color,
    val groupSeparatorConfig: GroupSeparatorConfig,
)
