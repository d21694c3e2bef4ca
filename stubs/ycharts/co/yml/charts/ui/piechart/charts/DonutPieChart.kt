// A small stand-in for the ycharts library (co.yml.charts), written for this project: only what the
// app calls.
package co.yml.charts.ui.piechart.charts

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.yml.charts.ui.piechart.models.PieChartConfig
import co.yml.charts.ui.piechart.models.PieChartData
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.cos
import kotlin.math.sin

/**
 * Draws the slices as arcs of a ring, clockwise from the top, each sized by its share of the sum;
 * with showSliceLabels each slice's value stands on its arc, and with isSumVisible the sum in the
 * middle.
 */
@Composable
fun DonutPieChart(modifier: Modifier, pieChartData: PieChartData, pieChartConfig: PieChartConfig) {
    val measurer = rememberTextMeasurer()
    val sum = pieChartData.slices.sumOf { it.value.toDouble() }.toFloat()
    val style = TextStyle(color = pieChartConfig.labelColor, fontSize = 12.sp)
    fun text(value: Float) =
        BigDecimal(value.toDouble()).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
    Canvas(
        modifier
            .aspectRatio(1f)
            .background(pieChartConfig.backgroundColor)
            .padding(pieChartConfig.chartPadding.dp)
    ) {
        val ring = size.minDimension / 5f
        val diameter = size.minDimension - ring
        val topLeft = Offset((size.width - diameter) / 2f, (size.height - diameter) / 2f)
        var start = -90f
        pieChartData.slices.forEach { slice ->
            val sweep = if (sum > 0f) slice.value / sum * 360f else 0f
            drawArc(slice.color, start, sweep, false, topLeft, Size(diameter, diameter), style = Stroke(ring))
            if (pieChartConfig.showSliceLabels && sweep >= 20f) {
                val label = measurer.measure(text(slice.value), style)
                val angle = Math.toRadians((start + sweep / 2f).toDouble())
                val at = center + Offset(cos(angle).toFloat(), sin(angle).toFloat()) * (diameter / 2f)
                drawText(label, topLeft = at - Offset(label.size.width / 2f, label.size.height / 2f))
            }
            start += sweep
        }
        if (pieChartConfig.isSumVisible) {
            val label = measurer.measure(text(sum), style.copy(fontSize = 16.sp))
            drawText(label, topLeft = center - Offset(label.size.width / 2f, label.size.height / 2f))
        }
    }
}
