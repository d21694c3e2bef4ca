/*
 * Bundles every input of one export (the destination Uri, the format, the loan choice and the
 * shared state holders), so a launched coroutine can start the export with a single run() call.
 */
package unnamed

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.data.transaction.TransactionEntity

internal class RunExportCoroutine(
    private val uri: Uri,
    private val format: ExportFormat,
    private val includeLoans: Boolean,
    private val isExporting: MutableState<Boolean>,
    private val allTransactions: MutableState<List<TransactionEntity>?>,
    private val ctx: Context,
    private val written: MutableIntState,
    private val loans: MutableState<List<LoanEntity>?>,
    private val categories: List<CategoryEntity>?,
    private val clients: MutableState<List<ClientEntity>?>
) {

    /**
     * Suspends until handleExport returns, so the calling coroutine stays occupied for the whole
     * export. includeLoans is passed under the parameter name exportLoans, and ctx is passed as
     * context; the other values keep their names.
     */
    suspend fun run() {
        handleExport(
            isExporting = isExporting,
            allTransactions = allTransactions,
            context = ctx,
            written = written,
            loans = loans,
            categories = categories,
            clients = clients,
            uri = uri,
            format = format,
            exportLoans = includeLoans
        )
    }
}
