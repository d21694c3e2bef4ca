/*
 * Lets the selected user export their transactions to a folder they pick. ExportDataScreen loads
 * the user's transactions, loans and clients once. It counts how many transactions are standalone
 * and how many are loan-linked, then passes this shared state to ExportContentTransition.
 * handleExport turns the loaded lists into rows, adding loan and client columns only when asked,
 * and writes them through writeCSV while updating the shared written count and isExporting flag.
 * ExportCard picks its view from the counts and progress, and ExportDataButton opens the system
 * folder picker and keeps access to the chosen folder.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.category.CategoryEntity
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.util.DateFormatter
import com.nortatro.expensetracker.util.export.writeCSV
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Composable
fun ExportDataScreen(onBack: () -> Unit) {
    // Without a selected user nothing is composed, so the screen stays blank.
    val selectedUser = AppState.selectedUser ?: return

    val context = LocalContext.current

    // Null means still loading, and the counting effect below waits until it becomes non-null.
    val allTransactions = remember {
        mutableStateOf<List<TransactionEntity>?>(null)
    }

    val loans = remember {
        mutableStateOf<List<LoanEntity>?>(null)
    }
    val clients = remember {
        mutableStateOf<List<ClientEntity>?>(null)
    }

    // Number of transactions without a loan. It stays null until transactions load, and the
    // BackHandler and AnimatedContent treat null as the loading state.
    val txsToWrite = remember {
        mutableStateOf<Int?>(null)
    }
    // Holds the count of loan-linked transactions rather than loans, e.g. 10 loaded with 7
    // standalone gives 3.
    val loansToWrite = remember {
        mutableStateOf<Int?>(null)
    }

    // Rows written so far, updated by handleExport as writeCSV reports progress.
    val written = remember { mutableIntStateOf(0) }

    val isExporting = remember { mutableStateOf(false) }

    val container = AppDataContainer(context)
    val transactionsRepository = container.transactionsRepository
    val loanRepository = container.loanRepository
    val clientRepository = container.clientRepository

    val categories = AppState.categories

    // Keyed on Unit so the three lists load once each time the screen enters composition. Each
    // list takes only the first emission of its stream, so later database changes are not picked
    // up here.
    LaunchedEffect(Unit) {
        allTransactions.value = transactionsRepository.getLatestTransactionsStream(selectedUser.id).first()
        loans.value = loanRepository.getAllLoans(selectedUser.id).map { e -> e.toLoan() }
        clients.value = clientRepository.getAllClients(selectedUser.id).first()
    }

    val scope = rememberCoroutineScope()

    // Split the loaded transactions into ones without a loan and loan-linked ones
    LaunchedEffect(allTransactions.value) {
        // Runs again whenever the loaded list changes, and the null check skips the run made
        // before loading finishes.
        val txs = allTransactions.value ?: return@LaunchedEffect
        val standalone = txs.count { tx -> tx.loanId == null }
        txsToWrite.value = standalone
        loansToWrite.value = txs.size - standalone
    }

    val snackbarHost = remember {
        SnackbarHostState()
    }

    BackHandler {
        // Back leaves at once while counts are still loading or no export is running. Only during
        // an export with loaded counts is the user shown the wait message instead.
        if (txsToWrite.value == null || !isExporting.value) onBack()
        else scope.launch {
            ShowExportWaitMessage(snackbarHost = snackbarHost).show()
        }
    }

    Scaffold (
        snackbarHost = { SnackbarHost(snackbarHost) }
    ) { innerPadding ->
        Column(modifier = Modifier.padding(innerPadding)) {
            ScreenHeader("Export")
            // Keyed on the standalone count, so the content animates from the loading state to the
            // loaded one once the count arrives.
            AnimatedContent(txsToWrite.value) {
                ExportContentTransition(written, scope, categories, context, isExporting, loansToWrite, allTransactions, loans, clients)(this, it)
            }
        }
    }
}

/**
 * Writes the loaded transactions to a file in the folder at uri, reporting the rows written through
 * written. isExporting is true while it runs.
 */
internal suspend fun handleExport(
    isExporting: MutableState<Boolean>,
    allTransactions: MutableState<List<TransactionEntity>?>,
    context: Context,
    written: MutableIntState,
    loans: MutableState<List<LoanEntity>?>,
    categories: List<CategoryEntity>?,
    clients: MutableState<List<ClientEntity>?>,
    uri: Uri,
    format: ExportFormat,
    exportLoans: Boolean
) {
    // Set first so the BackHandler stops the user from leaving as soon as an export starts.
    isExporting.value = true
    val txs = allTransactions.value ?: return
    // With exportLoans false, loan-linked transactions are dropped. With it true, every
    // transaction is kept.
    val filtered = txs.filter { tx ->
        tx.loanId == null || exportLoans
    }

    val rows = filtered.map { tx ->
        val date = DateFormatter.formatDate(tx.createdAt)
        // Outgoing amounts become negative, so a 25 expense is written as -25.0 and a 25 income as
        // 25.0.
        val amount = if (tx.isIn) tx.amount.toDouble() else -tx.amount.toDouble()
        val description = tx.description ?: "N/A"
        // Loan-linked rows are always labelled Loan whatever their category id. Other rows use the
        // matching category name, or Uncategorized when none matches or categories is null.
        val category =
            if (tx.loanId != null) {
                "Loan"
            } else {
                categories?.find { c -> c.id == tx.categoryId }?.name ?: "Uncategorized"
            }

        val loan = if (tx.loanId != null) {
            loans.value?.find { l -> l.id == tx.loanId }
        } else {
            null
        }
        // A loan-linked transaction whose loan is missing from the loaded list gets - in both loan
        // columns, the same as a standalone one. A found loan without a label shows Unlabelled.
        val loanName = if (loan != null) loan.label ?: "Unlabelled" else "-"
        val clientName = if (loan != null) clients.value?.find { c -> c.id == loan.clientId }?.name ?: "No Client" else "-"

        // The cell count must match the header built below: six cells with loans, four without.
        if (exportLoans) {
            listOf(date, amount.toString(), description, category, loanName, clientName)
        } else {
            listOf(date, amount.toString(), description, category)
        }
    }

    when (format) {
        ExportFormat.CSV -> {
            val header = mutableListOf(
                "Date",
                "Amount",
                "Description",
                "Category"
            )

            // Appended in the same order as the loan and client cells in each row.
            if (exportLoans) {
                header += "Loan"
                header += "Client"
            }

            writeCSV(
                ctx = context,
                folder = uri,
                rowData = rows,
                header = header,
                onRowWritten = { written.intValue = it }
            )
            // Once writeCSV returns, written is set to the full row count, so the final figure
            // does not depend on the last progress callback.
            isExporting.value = false
            written.intValue = rows.size
        }

        ExportFormat.XLSX -> {
            // XLSX export writes nothing
            isExporting.value = false
        }
    }
}

@Composable
internal fun ExportCard(
    totalTxs: Int?,
    txsWoLoans: Int?,
    written: Int = 0,
    onExport: (Uri, ExportFormat, Boolean) -> Unit,
    isExporting: Boolean,
) {
    // Kept across recompositions and passed to ExportCardContent. exportWithLoans also decides
    // which total the finished view shows.
    var selectedFormat = remember { mutableStateOf(ExportFormat.CSV) }
    var exportWithLoans = remember { mutableStateOf(false) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The weighted spacers above and below centre the content vertically.
        Spacer(modifier = Modifier.weight(1f))

        // Keyed on both counts and the exporting flag, so a change in any of them animates the
        // switch between the placeholder, finished, form and empty views.
        AnimatedContent(
            targetState = Triple(totalTxs, txsWoLoans, isExporting)
        ) { (totalTxsCount, txsWoLoansCount, exportingBool) ->
            if (totalTxsCount == null) {
                // Empty placeholder shown while totalTxs is null.
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                }
            }
            else if (written > 0) {
                ElevatedCard() {
                    // The total shown is every transaction when loans are included. Otherwise it
                    // is the standalone count, falling back to totalTxsCount when that count is
                    // null.
                    exportCardWrittenContent(exportingBool, written, if (exportWithLoans.value) totalTxsCount else txsWoLoansCount ?: totalTxsCount)
                }
            }
            else if (totalTxsCount > 0) {
                ElevatedCard {
                    ExportCardContent(onExport, exportingBool, selectedFormat, exportWithLoans, totalTxsCount, txsWoLoansCount)(this)
                }
            }
            else {
                // Reached only when nothing has been written and totalTxsCount is zero or below.
                Column(
                    modifier = Modifier.fillMaxSize(),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Icon(
                        imageVector = ImageVector.vectorResource(R.drawable.round_category_24),
                        contentDescription = "No data",
                        tint = MaterialTheme.colorScheme.outline,
                        modifier = Modifier.size(48.dp)
                    )
                    Text("No data to export", color = MaterialTheme.colorScheme.outline)
                }
            }
        }

        Spacer(modifier = Modifier.weight(1f))
    }
}

@Composable
fun ExportDataButton(onPick: (Uri) -> Unit, enabled: Boolean = true) {
    val context = LocalContext.current

    // A cancelled picker returns null, and then nothing happens.
    val launcher = rememberLauncherForActivityResult(
        ActivityResultContracts.OpenDocumentTree()
    ) { uri: Uri? ->
        uri?.let {
            // Read and write access are persisted, so the app keeps access to the folder after
            // this result, including after it restarts.
            val flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            context.contentResolver.takePersistableUriPermission(it, flags)

            onPick(uri)
        }
    }

    // launch(null) opens the picker without suggesting a starting folder.
    TextButton(
        onClick = { launcher.launch(null) },
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        content = exportDataButtonContent
    )
}
