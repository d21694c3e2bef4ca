package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.data.client.ClientEntity
import java.math.BigDecimal
import unnamed.localFinPalette

/**
 * Each triple holds the client, its owing amount and its unpaid transaction count, looked up by
 * index.
 */
class LoanClientsItemContent(
    private val items: List<Triple<ClientEntity, BigDecimal, Int>>,
    private val onClick: (ClientEntity) -> Unit
) : (LazyItemScope, Int) -> Unit {

    @Composable
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int
    ) {
        val item = items[index]
        val entity = item.first
        val owingAmount = item.second
        val unpaidTxCount = item.third

        // Only a strictly positive amount gets the success colours and inward arrow. The
        // comparison uses compareTo, so 0.00 counts as zero and, like negatives, takes the error
        // colours.
        val (containerColor, fgColor, icon) = if (owingAmount > BigDecimal.ZERO) {
            Triple(
                localFinPalette.current.onSuccessContainer,
                localFinPalette.current.successContainer.copy(alpha = 0.2f),
                R.drawable.rounded_arrow_inward_24
            )
        } else {
            Triple(
                MaterialTheme.colorScheme.onErrorContainer,
                MaterialTheme.colorScheme.errorContainer.copy(alpha = 0.2f),
                R.drawable.rounded_arrow_outward_24
            )
        }

        BadgedBox(
            badge = { LoanClientsBadge(unpaidTxCount) }
        ) {
            LoanClientsCard(onClick, entity, fgColor, icon, containerColor, owingAmount)
        }
    }
}
