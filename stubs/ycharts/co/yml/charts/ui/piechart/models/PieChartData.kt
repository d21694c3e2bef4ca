// A small stand-in for the ycharts library (co.yml.charts), written for this project: only what the
// app calls.
package co.yml.charts.ui.piechart.models

import android.text.TextUtils
import androidx.compose.ui.graphics.Color
import co.yml.charts.common.model.PlotType

data class PieChartData(val slices: List<Slice>, val plotType: PlotType) {
    data class Slice(val label: String, val value: Float, val color: Color)
}

/** chartPadding is in dp. */
data class PieChartConfig(
    val showSliceLabels: Boolean,
    val isAnimationEnable: Boolean,
    val animationDuration: Int,
    val labelVisible: Boolean,
    val labelType: LabelType,
    val labelColor: Color,
    val backgroundColor: Color,
    val sliceLabelEllipsizeAt: TextUtils.TruncateAt,
    val chartPadding: Int,
    val isSumVisible: Boolean,
) {
    enum class LabelType { VALUE }
}
