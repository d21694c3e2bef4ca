package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Card body once rows are being written: how many of the expected total are written, with a
 * progress bar while the export runs.
 */
@Composable
internal fun exportCardWrittenContent(isExporting: Boolean, written: Int, total: Int?) {
    ListItem(
        headlineContent = { Text(if (isExporting) "Exporting..." else "Export Complete") },
        supportingContent = { Text("$written of ${total ?: written} transactions written") },
        colors = ListItemDefaults.colors(
            containerColor = Color.Transparent
        )
    )
    if (isExporting && total != null && total > 0) {
        LinearProgressIndicator(
            progress = { written.toFloat() / total },
            modifier = Modifier
                .fillMaxWidth()
                .padding(16.dp)
        )
    }
}
