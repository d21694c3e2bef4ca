/*
 * Lays out the export card body as three transparent list rows (format, loan inclusion and item
 * count), separated by dividers and followed by the export button. The format row, the loan row
 * and the amount label share the same MutableState objects, so a change made in one row shows in
 * the others on the next recomposition. When a destination Uri is picked, the button's callback
 * reads the format and loan choice at that moment and passes them with the Uri to onExport.
 */
package unnamed

import android.net.Uri
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Color

internal class ExportCardContent(
    private val onExport: (Uri, ExportFormat, Boolean) -> Unit,
    private val inProgress: Boolean,
    private val selectedFormat: MutableState<ExportFormat>,
    private val includeLoans: MutableState<Boolean>,
    private val amountWithLoans: Int?,
    private val amountWithoutLoans: Int?,
) : @Composable (ColumnScope) -> Unit {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        ListItem(
            headlineContent = ComposableSingletons.ExportDataKt.exportCardFormatTitle,
            supportingContent = { ExportCardFormatSupporting(selectedFormat)() },
            trailingContent = { ExportCardFormatTrailing(selectedFormat)() },
            colors = ListItemDefaults.colors(
                containerColor = Color.Transparent
            )
        )

        HorizontalDivider()

        // The loan row writes includeLoans, and the amount row below reads the same state to
        // decide which count to display.
        ListItem(
            headlineContent = ComposableSingletons.ExportDataKt.exportCardLoansTitle,
            supportingContent = { ExportCardLoansSupporting(includeLoans)() },
            trailingContent = { ExportCardLoansTrailing(includeLoans)() },
            colors = ListItemDefaults.colors(
                containerColor = Color.Transparent
            )
        )

        HorizontalDivider()

        // The amount row has no supporting text, only the label that switches between the two
        // nullable counts.
        ListItem(
            headlineContent = ComposableSingletons.ExportDataKt.exportCardAmountTitle,
            trailingContent = { ExportCardAmountLabel(
                includeLoans = includeLoans,
                amountWithLoans = amountWithLoans,
                amountWithoutLoans = amountWithoutLoans
            )() },
            colors = ListItemDefaults.colors(
                containerColor = Color.Transparent
            )
        )

        HorizontalDivider()

        // The button is disabled while an export is running
        ExportDataButton(
            onPick = { uri -> onExport(uri, selectedFormat.value, includeLoans.value) },
            enabled = !inProgress
        )
    }
}
