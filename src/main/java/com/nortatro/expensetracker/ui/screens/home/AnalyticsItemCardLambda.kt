/*
 * Acts as a lazy-list item renderer: for each index it looks up the analytics item, keeps a
 * remembered selected memory point, and draws the item's content inside a full-width elevated
 * card.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

// Renders each analytics item as a full-width elevated card.
class AnalyticsItemCardLambda(
    val items: List<AnalyticsItem>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // The index must lie within items.
        val item = items[index]
        // Starts at 0 and lasts only while this item stays composed.
        val selectedMemoryPoint = remember { mutableIntStateOf(0) }
        
        ElevatedCard(
            modifier = Modifier.fillMaxWidth()
        ) {
            AnalyticsCardContent(
                item = item,
                selectedMemoryPoint = selectedMemoryPoint
            )
        }
    }
}
