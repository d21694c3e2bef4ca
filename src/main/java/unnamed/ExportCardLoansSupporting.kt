/*
 * Gives the loans row of the export card a supporting text that follows the includeLoans switch.
 */
package unnamed

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Tells which transactions the loans switch puts in the file.
 */
internal class ExportCardLoansSupporting(
    private val includeLoans: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // The text changes as soon as the shared includeLoans state changes.
        Text(
            text = if (includeLoans.value)
                "Loan transactions are added with their loan and client"
            else
                "Only transactions without a loan are exported"
        )
    }
}
