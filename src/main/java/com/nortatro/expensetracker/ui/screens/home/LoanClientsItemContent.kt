/*
 * Renders one client card per index of a lazy layout, where each item is a triple of client, open
 * amount and unpaid transaction count. The sign of the amount picks the card's colors and arrow.
 * The count goes to a badge wrapped around the card. Taps on the card pass the client back through
 * onClick.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.ui.composables.Avatar
import com.nortatro.expensetracker.ui.composables.AvatarSize
import com.nortatro.expensetracker.util.Formatter
import java.math.BigDecimal
import unnamed.LocalFinPalette

/**
 * Holds the item list and click callback so the per-index content can be handed over as an object;
 * index must lie within items, since items[index] throws IndexOutOfBoundsException otherwise.
 */
class LoanClientsItemContent(
    private val items: List<Triple<ClientEntity, BigDecimal, Int>>,
    private val onClick: (ClientEntity) -> Unit
) : @Composable (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        // Triple positions are: first the client, second the amount open with them, third the
        // count of unpaid transactions.
        val entity = item.first
        val owingAmount = item.second
        val unpaidTxCount = item.third

        // BigDecimal comparison goes through compareTo, so scale does not matter and 0.00 counts
        // as zero. Only a strictly positive amount such as 12.50 takes the success colors and
        // inward arrow; 0 and negatives like -3 take the error colors and outward arrow.
        val (fgColor, containerColor, icon) = if (owingAmount > BigDecimal.ZERO) {
            // Container colors are the palette containers at 20% alpha, so the card is a faint
            // tint while its text and icon use the full on-container color.
            Triple(
                LocalFinPalette.current.onSuccessContainer,
                LocalFinPalette.current.successContainer.copy(alpha = 0.2f),
                R.drawable.rounded_arrow_inward_24
            )
        } else {
            Triple(
                MaterialTheme.colorScheme.onErrorContainer,
                MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.2f),
                R.drawable.rounded_arrow_outward_24
            )
        }

        // BadgedBox draws the badge content, built from the unpaid count, over the top end of the
        // card.
        BadgedBox(
            badge = { OverdueBadge(unpaidTxCount) }
        ) {
            // Arguments follow the card's parameter order, which puts icon between fgColor and
            // containerColor, unlike the destructuring order above.
            LoanClientsCard(onClick, entity, fgColor, icon, containerColor, owingAmount)
        }
    }
}

/**
 * One client card: avatar, name and the amount open with them, with the arrow of its direction. A
 * tap hands the client to onClick.
 */
@Composable
fun LoanClientsCard(
    onClick: (ClientEntity) -> Unit,
    client: ClientEntity,
    fgColor: Color,
    icon: Int,
    containerColor: Color,
    amount: BigDecimal
) {
    // contentColor set to fgColor becomes the default color for the icon and texts inside, which
    // is why none of them sets its own color.
    Card(
        onClick = clientClickAction(onClick, client),
        colors = CardDefaults.cardColors(
            containerColor = containerColor,
            contentColor = fgColor
        )
    ) {
        // The fixed 128dp width keeps every card the same size, and the one-line ellipsis below
        // cuts long names instead of widening the card.
        Column(
            modifier = Modifier
                .width(128.dp)
                .padding(16.dp)
        ) {
            Avatar(assetId = client.avatarAssetId, size = AvatarSize.MEDIUM)
            Spacer(Modifier.height(8.dp))
            Text(
                client.name,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = MaterialTheme.typography.titleSmall
            )
            Row(verticalAlignment = Alignment.CenterVertically) {
                // A null contentDescription marks the arrow as decorative to accessibility
                // services.
                Icon(
                    ImageVector.vectorResource(icon),
                    contentDescription = null,
                    modifier = Modifier.size(16.dp)
                )
                // The amount is passed unchanged to Formatter.formatAmount.
                Text(
                    Formatter.formatAmount(amount),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
        }
    }
}
