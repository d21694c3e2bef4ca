/*
 * Gives the export format row its supporting text as a composable function object. The text is
 * recomputed from selectedFormat each time the state changes.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Names the file type of the selected export format.
 */
internal class ExportCardFormatSupporting(
    private val selectedFormat: MutableState<ExportFormat>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Text(
            text = when (selectedFormat.value) {
                ExportFormat.CSV -> "Comma-separated values (.csv)"
                ExportFormat.XLSX -> "Excel workbook (.xlsx)"
            }
        )
    }
}
