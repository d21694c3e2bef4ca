/*
 * Renders one state of an animated content switch keyed by the transaction count. While the count
 * is null it shows a centered spinner; otherwise it shows the export card with the totals and
 * progress. The card's export callback launches a coroutine in cScope that builds a
 * RunExportCoroutine and runs it. handleExport receives the same state holders this composable
 * reads, such as written and isExporting.
 */
package unnamed

import android.content.Context
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Holds the scope, context and shared state holders, so every content frame builds the card and
 * its export job from the same objects.
 */
internal class ExportContentTransition(
    private val written: MutableIntState,
    private val cScope: CoroutineScope,
    private val categories: List<CategoryEntity>?,
    private val ctx: Context,
    private val isExporting: MutableState<Boolean>,
    private val loansToWrite: MutableState<Int?>,
    private val allTransactions: MutableState<List<TransactionEntity>?>,
    private val loans: MutableState<List<LoanEntity>?>,
    private val clients: MutableState<List<ClientEntity>?>
) : @Composable (AnimatedContentScope, Int?) -> Unit {

    /**
     * transactionCount is the target state of the animated content and excludes loans.
     */
    @Composable
    override fun invoke(
        animatedContentScope: AnimatedContentScope,
        transactionCount: Int?
    ) {
        // A null count means the data is still loading
        if (transactionCount == null) {
            Column(
                modifier = Modifier.fillMaxSize(),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .padding(16.dp)
                        .align(Alignment.CenterHorizontally)
                )
            }
            // Returning early skips the card, so nothing below ever sees a null count.
            return
        }

        // Loans count toward the total only when their count is known. For example, 40
        // transactions and 5 loans give 45, while a null loan count gives 40.
        val totalAmount = transactionCount + (loansToWrite.value ?: 0)
        // Reading intValue here subscribes this composable to changes in the written count.
        val totalWritten = written.intValue
        ExportCard(
            totalTxs = totalAmount,
            txsWoLoans = transactionCount,
            written = totalWritten,
            onExport = { uri, format, includeLoans ->
                cScope.launch {

                    // Each export request launches a separate coroutine in cScope. Its lifetime is
                    // therefore tied to that scope rather than to this composition pass.
                    RunExportCoroutine(
                        uri = uri,
                        format = format,
                        includeLoans = includeLoans,
                        isExporting = isExporting,
                        allTransactions = allTransactions,
                        ctx = ctx,
                        written = written,
                        loans = loans,
                        categories = categories,
                        clients = clients
                    ).run()
                }
            },
            isExporting = isExporting.value
        )
    }
}
