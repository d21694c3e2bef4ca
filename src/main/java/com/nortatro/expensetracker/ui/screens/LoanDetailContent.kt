/*
 * Builds the pieces of a loan's detail view: a card with direction and state chips, rows for
 * single transactions, the attached images, the client on the other side and a dated resolution
 * line. Each composable reads only the entities passed to it and keeps no state of its own. Dates
 * are formatted through DateFormatter. LoanCardComposable holds the one shared icon size.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanDetail
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.ui.composables.AmountChange
import com.nortatro.expensetracker.ui.composables.Avatar
import com.nortatro.expensetracker.ui.composables.OpenableImageCardView
import com.nortatro.expensetracker.ui.composables.loan.DueDateText
import com.nortatro.expensetracker.ui.composables.loan.LoanStatusCard
import com.nortatro.expensetracker.util.DateFormatter
import java.io.File
import java.math.BigDecimal
import java.time.Instant

/**
 * Holds constants only, so there is no state to set up before use.
 */
object LoanCardComposable {
    /**
     * Icon size of the loan card's chips, also used for the Repay button's icon.
     */
    val chipIconSize = 18.dp
}

/**
 * The loan's card: its direction and state as chips, then (with isDetails) its description, loan
 * date and either its due date or, once resolved, its status card; content follows in the same
 * column.
 */
@Composable
fun LoanCardSnippet(
    loan: LoanDetail,
    mainColumnModifier: Modifier = Modifier,
    isDetails: Boolean = false,
    content: @Composable ColumnScope.() -> Unit = {}
) {
    // compareTo ignores scale, unlike BigDecimal.equals, so an amount of 0.00 counts as paid here
    // even though 0.00.equals(ZERO) would be false.
    val isPaid = loan.amount.compareTo(BigDecimal.ZERO) == 0
    // A loan is resolved once it has either a recovery or a rejection date, and this picks the
    // status card over the due date below.
    val isResolved = loan.recoveryDate != null || loan.rejectedDate != null

    Column(
        modifier = mainColumnModifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // The direction chip reads isIn alone: true gives Received with an inward arrow, and
            // false gives Given with an outward one.
            LoanChip(
                text = if (loan.isIn) "Received" else "Given",
                icon = if (loan.isIn) R.drawable.rounded_arrow_inward_24 else R.drawable.rounded_arrow_outward_24
            )
            // Cancelled wins over paid, as in the loan lists.
            LoanChip(
                text = when {
                    loan.rejectedDate != null -> "Cancelled"
                    // The state chip reads only rejectedDate and amount, so a loan with a recovery
                    // date and an amount of 5 still reads Active. Its icon checks rejectedDate
                    // only, so Paid and Active share the verified icon.
                    isPaid -> "Paid"
                    else -> "Active"
                },
                icon = if (loan.rejectedDate != null) R.drawable.round_close_24 else R.drawable.round_verified_24
            )
        }

        // Without isDetails only the chips and the caller's content are drawn.
        if (isDetails) {
            // An empty or null description draws neither its text nor the spacer above it, since
            // both sit inside let.
            loan.description?.takeIf { it.isNotEmpty() }?.let {
                Spacer(modifier = Modifier.height(12.dp))
                Text(it, style = MaterialTheme.typography.bodyMedium)
            }
            Spacer(modifier = Modifier.height(12.dp))
            Text(
                "Loan date: ${DateFormatter.formatDateTime(loan.loanDate)}",
                style = MaterialTheme.typography.bodySmall
            )
            // The status card and the due date never show together: a resolved loan gets the card,
            // and an unresolved loan without an expected date shows neither.
            if (isResolved) {
                Spacer(modifier = Modifier.height(8.dp))
                LoanStatusCard(loan)
            } else loan.expectedDate?.let {
                Spacer(modifier = Modifier.height(4.dp))
                DueDateText(it, absolute = true)
            }
        }

        // The caller's content goes last in the same Column, so it follows the chips or details
        // with the same modifier and alignment.
        content()
    }
}

@Composable
private fun LoanChip(text: String, icon: Int) {
    // CircleShape on a short row gives the chip fully rounded ends, and tonalElevation tints it
    // apart from the background.
    Surface(shape = CircleShape, tonalElevation = 2.dp) {
        Row(
            modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // There is no content description, since the chip's text next to the icon already says
            // what it means.
            Icon(
                imageVector = ImageVector.vectorResource(icon),
                contentDescription = null,
                modifier = Modifier.size(LoanCardComposable.chipIconSize)
            )
            Spacer(modifier = Modifier.width(6.dp))
            Text(text, style = MaterialTheme.typography.labelLarge)
        }
    }
}

/**
 * One transaction as label, date and amount. isBig uses larger text, isContained leaves the
 * background to the caller's container, and isLoanState adds the "Loan" tag that loan transactions
 * carry in the lists. Nothing is drawn without a transaction.
 */
@Composable
fun TransactionSnippet(
    entity: TransactionEntity?,
    modifier: Modifier = Modifier,
    isBig: Boolean = false,
    isContained: Boolean = false,
    isLoanState: Boolean = true
) {
    // A null entity returns before any layout, so the row takes no space at all.
    if (entity == null) return
    // The Loan tag needs both isLoanState and a loanId, so a loan transaction with isLoanState
    // false shows no tag and a plain transaction never does. A missing label reads Unlabelled.
    ListItem(
        headlineContent = {
            Text(
                entity.label ?: "Unlabelled",
                style = if (isBig) MaterialTheme.typography.titleLarge else MaterialTheme.typography.bodyMedium
            )
        },
        overlineContent = if (isLoanState && entity.loanId != null) {
            { Text("Loan", color = MaterialTheme.colorScheme.primary) }
        } else null,
        supportingContent = {
            Text(DateFormatter.formatDateTime(entity.createdAt), style = MaterialTheme.typography.bodySmall)
        },
        trailingContent = { AmountChange(entity.amount, entity.isIn) },
        modifier = modifier,
        colors = if (isContained) ListItemDefaults.colors(containerColor = Color.Transparent)
        else ListItemDefaults.colors()
    )
}

/**
 * The loan's attached images in a row; nothing is drawn without any.
 */
@Composable
fun Assets(assets: List<Asset>) {
    // Returning before the Column also leaves out the Attachments heading and its spacing.
    if (assets.isEmpty()) return
    val context = LocalContext.current
    Column {
        Spacer(modifier = Modifier.height(12.dp))
        Text("Attachments", style = MaterialTheme.typography.labelMedium)
        Spacer(modifier = Modifier.height(4.dp))
        LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Items have no key, so they are tracked by their position in the list.
            items(assets) { asset ->
                // Asset paths are stored relative to the app's private files directory.
                OpenableImageCardView(File(context.filesDir, asset.filePath))
            }
        }
    }
}

/**
 * The client on the other side of the loan; a tap opens the client.
 */
@Composable
fun LoanSender(entity: ClientEntity, isIn: Boolean, onClick: () -> Unit) {
    // The whole row is the tap target, and its transparent container lets the surface it is drawn
    // on show through.
    ListItem(
        overlineContent = { Text(if (isIn) "Received from" else "Given to") },
        headlineContent = { Text(entity.name) },
        leadingContent = { Avatar(assetId = entity.avatarAssetId) },
        modifier = Modifier.clickable(onClick = onClick),
        colors = ListItemDefaults.colors(containerColor = Color.Transparent)
    )
}

/**
 * A dated line about how the loan ended, such as its cancellation.
 */
@Composable
fun LoanResolutionBanner(title: String, date: Instant) {
    // The weighted Spacer takes all free width, which pushes the date to the end of the row and
    // leaves the title at the start.
    Row(
        modifier = Modifier.padding(vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, style = MaterialTheme.typography.labelLarge)
        Spacer(modifier = Modifier.weight(1f))
        Text(DateFormatter.formatDateTime(date), style = MaterialTheme.typography.bodyMedium)
    }
}
