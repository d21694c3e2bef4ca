// A small stand-in for the ycharts library (co.yml.charts), written for this project: only what the
// app calls.
package co.yml.charts.ui.linechart.model

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import co.yml.charts.axis.AxisData
import co.yml.charts.common.model.Point

data class LineStyle(val color: Color)

/** The dot that marks a chosen point. */
data class SelectionHighlightPoint(val color: Color)

/** The pop-up of a chosen point; popUpLabel(x, y). */
data class SelectionHighlightPopUp(
    val backgroundAlpha: Float,
    val backgroundCornerRadius: CornerRadius,
    val popUpLabel: (Float, Float) -> String,
    val backgroundColor: Color = Color.White,
    val labelColor: Color = Color.Black,
)

data class Line(
    val dataPoints: List<Point>,
    val lineStyle: LineStyle,
    val selectionHighlightPoint: SelectionHighlightPoint,
    val selectionHighlightPopUp: SelectionHighlightPopUp,
)

data class LinePlotData(val lines: List<Line>)

data class LineChartData(
    val linePlotData: LinePlotData,
    val xAxisData: AxisData,
    val yAxisData: AxisData,
    val backgroundColor: Color,
)
