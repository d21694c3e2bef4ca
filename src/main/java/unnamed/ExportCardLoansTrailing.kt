/*
 * Gives the loans row of the export card its trailing switch, bound both ways to includeLoans.
 */
package unnamed

import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * The switch that includes or leaves out loan transactions.
 */
internal class ExportCardLoansTrailing(
    private val includeLoans: MutableState<Boolean>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        Switch(
            checked = includeLoans.value,
            onCheckedChange = { includeLoans.value = it }
        )
    }
}
