// A small stand-in for the ycharts library (co.yml.charts), written for this project: only what the
// app calls.
package co.yml.charts.ui.barchart

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.rememberTextMeasurer
import co.yml.charts.axis.drawAxes
import co.yml.charts.ui.barchart.models.GroupBarChartData

/**
 * Draws each group's bars side by side in its own slot, scaled so that the largest bar reaches the
 * top y label, with a separator line between slots.
 */
@Composable
fun GroupBarChart(modifier: Modifier, groupBarChartData: GroupBarChartData) {
    val measurer = rememberTextMeasurer()
    val groups = groupBarChartData.barPlotData.groupBarList
    val palette = groupBarChartData.barPlotData.barColorPaletteList
    Canvas(modifier.background(groupBarChartData.backgroundColor)) {
        if (groups.isEmpty()) return@Canvas
        val maxY = groups.flatMap { it.barList }.maxOf { it.point.y }.takeIf { it > 0f } ?: 1f
        val plot = drawAxes(groupBarChartData.xAxisData, groupBarChartData.yAxisData, measurer) { area, i ->
            area.left + (i + 0.5f) * area.width / groups.size
        }
        val slot = plot.width / groups.size
        val padding = groupBarChartData.paddingBetweenGroups.toPx() / 2f
        groups.forEachIndexed { g, group ->
            if (g > 0) drawLine(
                groupBarChartData.groupSeparatorConfig.groupSeparatorColor,
                Offset(plot.left + g * slot, plot.top),
                Offset(plot.left + g * slot, plot.bottom)
            )
            val barWidth = groupBarChartData.barPlotData.barStyle.barWidth.toPx()
                .coerceAtMost((slot - 2 * padding) / group.barList.size).coerceAtLeast(1f)
            val start = plot.left + (g + 0.5f) * slot - barWidth * group.barList.size / 2f
            group.barList.forEachIndexed { b, bar ->
                val height = bar.point.y.coerceAtLeast(0f) / maxY * plot.height
                drawRect(
                    palette[b % palette.size],
                    topLeft = Offset(start + b * barWidth, plot.bottom - height),
                    size = Size(barWidth, height)
                )
            }
        }
    }
}
