package com.nortatro.expensetracker.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.loan.LoanDetail
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.ui.composables.loan.ListView
import com.nortatro.expensetracker.ui.screens.home.NoLoansView

/**
 * The loans of the client chosen in AppState.clientDetail. From here a loan opens its detail, Add
 * Loan opens the loan form with this client chosen, and the header's delete button opens the client
 * deletion.
 */
@Composable
fun ClientDetailScreen(goTo: (String) -> Unit, onBack: () -> Unit) {
    // Without a selected user the screen renders nothing.
    val user = AppState.selectedUser ?: return
    // Read once per visit: onBack clears the shared client, and the screen must not react to that
    // while it is still leaving.
    val client = remember { AppState.clientDetail }
    // With no client chosen, for example right after it was deleted, there is nothing to show, so
    // the screen leaves at once.
    if (client == null) {
        LaunchedEffect(Unit) { onBack() }
        return
    }
    // The system back also goes through onBack, so the chosen client is cleared and no later loan
    // form preselects it.
    BackHandler(onBack = onBack)

    val context = LocalContext.current
    val loanRepository = AppDataContainer(context).loanRepository
    val loans = remember { mutableStateListOf<LoanDetail>() }

    // Runs each time the screen enters composition, so a loan added, repaid or deleted elsewhere
    // shows on return.
    LaunchedEffect(client.id) {
        val clientLoans = loanRepository.getAllLoansOf(user.id, client.id)
        loans.clear()
        loans.addAll(clientLoans)
    }

    // Set the shared state before navigating so the detail screen can read it.
    val goToLoan: (LoanDetail) -> Unit = {
        AppState.editingLoan = it
        goTo(appRoutes.loanDetail.id)
    }

    Scaffold(
        floatingActionButton = {
            // The loan form preselects the client held in AppState.clientDetail.
            ExtendedFloatingActionButton(onClick = { goTo(appRoutes.addLoan.id) }) {
                Icon(Icons.Default.Add, contentDescription = null)
                Text(text = "Add Loan")
            }
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier.padding(paddingValues),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ScreenHeader(title = client.name) {
                IconButton(onClick = { goTo(appRoutes.clientDelete.id) }) {
                    Icon(
                        imageVector = Icons.Rounded.Delete,
                        contentDescription = "Delete Client",
                        tint = MaterialTheme.colorScheme.error
                    )
                }
            }
            if (loans.isEmpty())
                NoLoansView()
            else
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    item {
                        ListView(loans, listOf(client), goToLoan, hideClient = true)
                    }
                }
        }
    }
}
