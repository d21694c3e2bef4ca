package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import kotlinx.coroutines.launch

/**
 * A tab row over a horizontal pager with one page per tab. Tapping a tab scrolls the pager to its
 * page, and swiping the pager moves the selected tab. content receives the page index and its tab.
 */
@Composable
fun PagerTabs(
    tabs: List<PagerTab>,
    modifier: Modifier = Modifier,
    content: @Composable (index: Int, tab: PagerTab) -> Unit,
) {
    val pagerState = rememberPagerState { tabs.size }
    val scope = rememberCoroutineScope()

    Column(modifier = modifier) {
        TabRow(selectedTabIndex = pagerState.currentPage) {
            tabs.forEachIndexed { index, tab ->
                Tab(
                    selected = pagerState.currentPage == index,
                    onClick = { scope.launch { pagerState.animateScrollToPage(index) } },
                    text = { Text(tab.title) },
                    // A tab without an icon shows its title alone.
                    icon = tab.icon?.let { icon ->
                        { Icon(imageVector = icon, contentDescription = tab.title) }
                    },
                )
            }
        }
        // The pager takes the height left under the tab row.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
        ) { page ->
            content(page, tabs[page])
        }
    }
}
