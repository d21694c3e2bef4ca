/*
 * Shows the item count for export in bold, choosing the with-loans or without-loans amount from
 * the current includeLoans value.
 */
package unnamed

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.font.FontWeight

internal class ExportCardAmountLabel(
    private val includeLoans: MutableState<Boolean>,
    private val amountWithLoans: Int?,
    private val amountWithoutLoans: Int?,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Reading includeLoans.value during composition makes the label recompose when the toggle
        // changes; a null amount is rendered through toString() as the text "null".
        Text(
            text = if (includeLoans.value)
                amountWithLoans.toString()
            else
                amountWithoutLoans.toString(),
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.labelLarge
        )
    }
}
