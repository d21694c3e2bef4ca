/*
 * Holds lambdas for composable content: an icon that shows a check when its Boolean is true and a
 * loop otherwise, a padded box holding a file-picking step, a header, and three fixed card titles.
 * Each lambda is a val of a Kotlin object, so it is built once on first access and then shared.
 */
package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircleOutline
import androidx.compose.material.icons.rounded.Loop
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.ui.screens.importdata.PickFileStep

// Cached composable lambda instances used by the import data screen.
internal object ComposableSingletons {
    internal object ImportDataKt {
        /**
         * The lambda's parameters are what callers invoke it with: scope, then the Boolean target
         * state.
         */
        val `lambda-1344667568`: @Composable AnimatedContentScope.(Boolean) -> Unit = { done ->
            Icon(
                imageVector = if (done) Icons.Rounded.CheckCircleOutline else Icons.Rounded.Loop,
                contentDescription = null
            )
        }

        /**
         * It captures nothing, so this one object is reused across recompositions.
         */
        val `lambda-1416099607`: @Composable (PaddingValues) -> Unit = { innerPadding ->
            Box(modifier = Modifier.padding(innerPadding)) {
                // The callback takes three arguments and ignores them all, so a finished pick
                // leads to nothing further here.
                PickFileStep { _, _, _ -> }
            }
        }

        /**
         * Takes no parameters and only draws a header with the fixed text "Import".
         */
        val `lambda212120699`: @Composable () -> Unit = {
            ScreenHeader("Import")
        }
    }

    /**
     * Each lambda here takes no parameters and only renders one fixed title string, so any card
     * can pass it directly as a title slot.
     */
    internal object ExportDataKt {
        val exportCardFormatTitle: @Composable () -> Unit = {
            Text("Format")
        }
        val exportCardLoansTitle: @Composable () -> Unit = {
            Text("Include Loans")
        }
        val exportCardAmountTitle: @Composable () -> Unit = {
            Text("Transactions")
        }
    }
}
