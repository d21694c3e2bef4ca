/*
 * Gives the export format row its trailing dropdown as a composable function object; the dropdown
 * reads and writes selectedFormat.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.nortatro.expensetracker.ui.composables.DropdownInput
import com.nortatro.expensetracker.ui.composables.DropdownInputItem

/**
 * Dropdown of the export formats; a pick is written back into selectedFormat.
 */
internal class ExportCardFormatTrailing(
    private val selectedFormat: MutableState<ExportFormat>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        DropdownInput(
            items = ExportFormat.entries.map { format -> DropdownInputItem(format, format.name) },
            onSelect = { format -> selectedFormat.value = format },
            value = selectedFormat.value
        )
    }
}
