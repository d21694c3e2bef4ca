// A small stand-in for the ycharts library (co.yml.charts), written for this project: only what the
// app calls, and the axis drawing that the bar and line charts share.
package co.yml.charts.axis

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** An axis: steps + 1 labels, label i given by labelData(i). */
data class AxisData(
    val axisStepSize: Dp = 30.dp,
    val steps: Int = 1,
    val labelData: (Int) -> String = { "" },
    val axisOffset: Dp = 0.dp,
    val axisLabelColor: Color = Color.Black,
    val axisLineColor: Color = Color.Black,
    val endPadding: Dp = 0.dp,
    val shouldDrawAxisLineTillEnd: Boolean = false,
    val startPadding: Dp = 0.dp,
    val startDrawPadding: Dp = 0.dp,
    val labelAndAxisLinePadding: Dp = 0.dp,
    val backgroundColor: Color = Color.Transparent,
) {
    class Builder {
        private var data = AxisData()
        fun axisStepSize(size: Dp) = apply { data = data.copy(axisStepSize = size) }
        fun steps(count: Int) = apply { data = data.copy(steps = count) }
        fun labelData(labels: (Int) -> String) = apply { data = data.copy(labelData = labels) }
        fun axisOffset(offset: Dp) = apply { data = data.copy(axisOffset = offset) }
        fun axisLabelColor(color: Color) = apply { data = data.copy(axisLabelColor = color) }
        fun axisLineColor(color: Color) = apply { data = data.copy(axisLineColor = color) }
        fun endPadding(padding: Dp) = apply { data = data.copy(endPadding = padding) }
        fun shouldDrawAxisLineTillEnd(tillEnd: Boolean) = apply { data = data.copy(shouldDrawAxisLineTillEnd = tillEnd) }
        fun startPadding(padding: Dp) = apply { data = data.copy(startPadding = padding) }
        fun startDrawPadding(padding: Dp) = apply { data = data.copy(startDrawPadding = padding) }
        fun labelAndAxisLinePadding(padding: Dp) = apply { data = data.copy(labelAndAxisLinePadding = padding) }
        fun backgroundColor(color: Color) = apply { data = data.copy(backgroundColor = color) }
        fun build() = data
    }
}

/**
 * Draws the y labels (step 0 at the bottom, the last step at the top), both axis lines and the x
 * labels, each x label centred on xAt(plot, index). Returns the plot area.
 */
internal fun DrawScope.drawAxes(
    xAxis: AxisData,
    yAxis: AxisData,
    measurer: TextMeasurer,
    xAt: (Rect, Int) -> Float,
): Rect {
    val ySteps = yAxis.steps.coerceAtLeast(1)
    val yLabels = (0..ySteps).map {
        measurer.measure(yAxis.labelData(it), TextStyle(color = yAxis.axisLabelColor, fontSize = 12.sp))
    }
    val xLabels = (0..xAxis.steps).map {
        measurer.measure(xAxis.labelData(it), TextStyle(color = xAxis.axisLabelColor, fontSize = 12.sp))
    }
    val yLabelWidth = yLabels.maxOf { it.size.width }.toFloat()
    val axisX = yLabelWidth + yAxis.labelAndAxisLinePadding.toPx()
    val xBand = maxOf(xAxis.axisOffset.toPx(), xLabels.maxOfOrNull { it.size.height }?.toFloat() ?: 0f)
    val top = yLabels.last().size.height / 2f
    val bottom = size.height - xBand
    val plot = Rect(
        left = axisX + xAxis.startPadding.toPx() + xAxis.startDrawPadding.toPx(),
        top = top,
        right = size.width - xAxis.endPadding.toPx(),
        bottom = bottom,
    )
    drawRect(yAxis.backgroundColor, size = Size(axisX, size.height))
    yLabels.forEachIndexed { i, label ->
        val y = bottom - i * (bottom - top) / ySteps
        drawText(label, topLeft = Offset(yLabelWidth - label.size.width, y - label.size.height / 2f))
    }
    drawLine(yAxis.axisLineColor, Offset(axisX, top), Offset(axisX, bottom))
    val xEnd = if (xAxis.shouldDrawAxisLineTillEnd) size.width else plot.right
    drawLine(xAxis.axisLineColor, Offset(axisX, bottom), Offset(xEnd, bottom))
    // A label that would overlap the one drawn before it is left out.
    var lastRight = Float.NEGATIVE_INFINITY
    xLabels.forEachIndexed { i, label ->
        val left = xAt(plot, i) - label.size.width / 2f
        if (left < lastRight) return@forEachIndexed
        drawText(label, topLeft = Offset(left, bottom + (xBand - label.size.height) / 2f))
        lastRight = left + label.size.width + 4.dp.toPx()
    }
    return plot
}
