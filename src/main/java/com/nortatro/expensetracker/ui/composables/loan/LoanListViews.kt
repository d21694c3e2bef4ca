/*
 * Renders loans as Compose lists, either grouped under one header row per client or as a flat
 * list. GroupedListView remembers the id of at most one expanded client and, when that client's
 * header is tapped, shows its loans through LoanListItem. ListView looks up each loan's client by
 * id and also renders through LoanListItem. LoanListItem picks its headline, subtitle and avatar
 * from hideClient, and each LoanListItem ends with a divider.
 */
package com.nortatro.expensetracker.ui.composables.loan

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanDetail
import com.nortatro.expensetracker.ui.composables.Avatar
import java.math.BigDecimal
import java.util.UUID

@Composable
fun GroupedListView(
    clients: List<Pair<ClientEntity, List<LoanDetail>>>,
    onClick: (LoanDetail) -> Unit,
    onClientNav: (ClientEntity) -> Unit
) {
    // State: Which client ID is currently expanded?
    // null means all collapsed.
    var expandedClientId by remember { mutableStateOf<UUID?>(null) }

    // Rows follow the order of clients; a client with an empty loan list still gets a header,
    // showing "0 records" and a zero net amount.
    clients.forEach { (client, loans) ->
        val isExpanded = expandedClientId == client.id

        // 1. Client Header Item
        ListItem(
            headlineContent = { Text(client.name, fontWeight = FontWeight.SemiBold) },
            supportingContent = {
                val count = loans.size
                Text("$count record${if (count == 1) "" else "s"}")
            },
            leadingContent = if (clients.none { client.id == it.first.id }) null else {
                {
                    Avatar(
                        modifier = Modifier.clickable { onClientNav(client) },
                        assetId = client.avatarAssetId,
                    )
                }
            },
            trailingContent = {
                // Net sum of loans for this client
                val netAmount = loans.fold(BigDecimal.ZERO) { acc, loan ->
                    val multiplier = if (loan.isIn) BigDecimal.ONE else BigDecimal.ONE.negate()
                    acc + loan.amount.multiply(multiplier)
                }
                val isPositive = netAmount >= BigDecimal.ZERO
                LoanAmount(amount = netAmount, isIn = isPositive)
            },
            modifier = Modifier.clickable {
                // Toggle accordion (only if there are loans to show)
                if (loans.isNotEmpty()) {
                    // Holding one id means expanding a client collapses whichever client was open
                    // before, and tapping the open client collapses all.
                    expandedClientId = if (client.id == expandedClientId) null else client.id
                }
            },
        )

        // 2. Subsequent Loans (Accordion Content)
        AnimatedContent(targetState = isExpanded, label = "Loan Accordion Anim") { isExpandedTarget ->
            if(isExpandedTarget) {
                Column {
                    loans.forEach { loan ->
                        LoanListItem(
                            loan = loan,
                            clientEntity = client, // Pass the specific client entity
                            hideClient = true, // Don't show the name inside the accordion
                            tonalElevation = 1.dp,
                            onClick = { onClick(loan) },
                            onClientClick = { onClientNav(client) }
                        )
                    }
                }
            } else {
                HorizontalDivider() // Visual separator for the header
            }
        }
    }
}

@Composable
fun ListView(
    loans: List<LoanDetail>,
    clientEntities: List<ClientEntity>,
    onClick: (LoanDetail) -> Unit,
    onClientNav: ((ClientEntity) -> Unit)? = null,
    hideClient: Boolean = false
) {
    loans.forEach { loan ->
        val clientEntity = clientEntities.find { it.id == loan.clientId }
        val clientClick = {
            if (clientEntity != null && onClientNav != null) onClientNav(clientEntity)
        }
        LoanListItem(
            loan = loan,
            clientEntity = clientEntity,
            hideClient = hideClient,
            onClick = { onClick(loan) },
            onClientClick = if (onClientNav != null) clientClick else null
        )
    }
}

@Composable
fun LoanListItem(
    loan: LoanDetail,
    clientEntity: ClientEntity?,
    hideClient: Boolean = false,
    tonalElevation: Dp = 0.dp,
    onClick: () -> Unit,
    onClientClick: (() -> Unit)? = null
) {
    // A null label falls back to "Untitled", and a null client falls back to "Unassigned".
    val title = loan.label ?: "Untitled"
    val clientName = clientEntity?.name ?: "Unassigned"

    // Without onClientClick the avatar below is not clickable
    val avatarModifier = if (onClientClick != null) {
        Modifier.clickable { onClientClick() }
    } else Modifier

    // With hideClient set, the loan title becomes the headline, and both the subtitle and the
    // avatar are dropped, since the grouped header already names the client. Otherwise the
    // headline is the client name and the subtitle is the title.
    ListItem(
        headlineContent = { Text(if (hideClient) title else clientName) },
        supportingContent = if(!hideClient) {{ Text(title) }} else null,
        leadingContent = if (clientEntity != null && !hideClient) {
            {
                Avatar(
                    modifier = avatarModifier,
                    assetId = clientEntity.avatarAssetId
                )
            }
        } else null,
        trailingContent = {  LoanEndCol(loan) },
        modifier = Modifier.clickable(onClick = onClick),
        tonalElevation = tonalElevation
    )
    HorizontalDivider()
}
