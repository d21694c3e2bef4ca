// A small stand-in for the ycharts library (co.yml.charts), written for this project: only what the
// app calls.
package co.yml.charts.ui.linechart

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import co.yml.charts.axis.drawAxes
import co.yml.charts.ui.linechart.model.LineChartData

/**
 * Draws every line through its points: x spread from the lowest to the highest point x across the
 * plot, y scaled so that the largest value reaches the top y label.
 */
@Composable
fun LineChart(modifier: Modifier, lineChartData: LineChartData) {
    val measurer = rememberTextMeasurer()
    val points = lineChartData.linePlotData.lines.flatMap { it.dataPoints }
    Canvas(modifier.background(lineChartData.backgroundColor)) {
        if (points.isEmpty()) return@Canvas
        val minX = points.minOf { it.x }
        val spanX = (points.maxOf { it.x } - minX).takeIf { it > 0f } ?: 1f
        val maxY = points.maxOf { it.y }.takeIf { it > 0f } ?: 1f
        fun xOf(area: Rect, x: Float) = area.left + (x - minX) / spanX * area.width
        val plot = drawAxes(lineChartData.xAxisData, lineChartData.yAxisData, measurer) { area, i ->
            xOf(area, i.toFloat())
        }
        lineChartData.linePlotData.lines.forEach { line ->
            val path = Path()
            line.dataPoints.forEachIndexed { i, point ->
                val at = Offset(xOf(plot, point.x), plot.bottom - point.y / maxY * plot.height)
                if (i == 0) path.moveTo(at.x, at.y) else path.lineTo(at.x, at.y)
                drawCircle(line.lineStyle.color, 3.dp.toPx(), at)
            }
            drawPath(path, line.lineStyle.color, style = Stroke(2.dp.toPx()))
        }
    }
}
