/*
 * Shows the selected user's loans in three tabs: by client, active and resolved. LoansScreen loads
 * clients and loans from the repositories once per user into remembered state lists, and the pager
 * tabs read those lists. Tapping a client or a loan stores it in AppState and then navigates to
 * its detail route. NoLoansView fills any tab whose list is empty.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanDetail
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.PagerTab
import com.nortatro.expensetracker.ui.composables.PagerTabs
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.ui.composables.loan.GroupedListView
import com.nortatro.expensetracker.ui.composables.loan.ListView
import kotlinx.coroutines.flow.first

/**
 * The order matters: the pager passes tab indexes 0, 1 and 2, and LoansScreen maps them to the
 * grouped, active and resolved lists.
 */
val tabs = listOf("Clients", "Active", "Resolved")

@Composable
fun LoansScreen(navigate: (String) -> Unit) {
    // With no selected user the screen emits nothing.
    val currentUser = AppState.selectedUser ?: return

    val context = LocalContext.current
    val container = AppDataContainer(context)
    val loanRepository = container.loanRepository
    val clientRepository = container.clientRepository

    // These lists survive recomposition, and only the LaunchedEffect below fills them.
    val grouped = remember { mutableStateListOf<Pair<ClientEntity, List<LoanDetail>>>() }
    val clients = remember { mutableStateListOf<ClientEntity>() }
    val loans = remember { mutableStateListOf<LoanDetail>() }
    val resolved = remember { mutableStateListOf<LoanDetail>() }

    // Keyed on the user id, so it reruns and refills all lists when the selected user changes.
    LaunchedEffect(currentUser.id) {
        // first() takes one snapshot of the clients flow, so clients added later don't appear
        // until the effect reruns.
        val clientsUnderUser: List<ClientEntity> = clientRepository.getAllClients(currentUser.id).first()
        loans.clear()
        clients.clear()
        grouped.clear()
        // Loans without a client are grouped under a placeholder client
        val unassigned = loanRepository.getUnresolvedUngroupedLoans(currentUser.id).toMutableList()
        val unasignedClient = ClientEntity.getUnassignedClient(currentUser.id)
        // The placeholder group is added only when unassigned loans exist, but every real client
        // gets a group even with no loans. So the Clients tab is empty only when there are no
        // clients and no unassigned loans.
        if (unassigned.isNotEmpty())
            grouped.add(Pair(unasignedClient, unassigned))
        // The Active list holds unassigned loans first, then each client's unresolved loans in
        // client order.
        loans.addAll(unassigned)
        for (client in clientsUnderUser) {
            val loansUnderClient = loanRepository.getUnresolvedLoansOf(currentUser.id, client.id).toMutableList()
            grouped.add(Pair(client, loansUnderClient))
            loans.addAll(loansUnderClient)
            clients.add(client)
        }
        val resolvedLoans = loanRepository.getAllResolvedLoans(currentUser.id)
        resolved.clear()
        resolved.addAll(resolvedLoans)
    }
    // AppState is set before navigate so the chosen client is already stored when the route
    // changes.
    val goToClient: (ClientEntity) -> Unit = { client: ClientEntity ->
        AppState.clientDetail = client
        navigate(appRoutes.clientDetail.id)
    }
    val goToLoan: (LoanDetail) -> Unit = {
        AppState.editingLoan = it
        navigate(appRoutes.loanDetail.id)
    }
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        ScreenHeader("Loans")
        PagerTabs(tabs.map { PagerTab(it) }, Modifier
            .fillMaxSize()) { tabIndex, _ ->
            val isEmpty = tabIndex == 0 && grouped.isEmpty() || tabIndex == 1 && loans.isEmpty() || tabIndex == 2 && resolved.isEmpty()
            if (!isEmpty)
                LazyColumn(modifier = Modifier.fillMaxSize()) {
                    // The whole list sits in one lazy item, so its rows are not composed lazily
                    // one by one.
                    item {
                        if (tabIndex == 0) {
                            GroupedListView(grouped, goToLoan, goToClient)
                        } else {
                            // Both the Active and Resolved tabs share the same clients list for
                            // client lookups.
                            ListView(if (tabIndex == 1) loans else resolved, clients, goToLoan, goToClient)
                        }
                    }
                }
            else
                NoLoansView()
        }
    }
}

/**
 * Centered placeholder text for a tab with nothing to list.
 */
@Composable
fun NoLoansView() {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ){
        Text(text = "No loans found")
    }
}
