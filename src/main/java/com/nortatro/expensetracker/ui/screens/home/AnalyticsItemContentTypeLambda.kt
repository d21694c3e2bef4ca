package com.nortatro.expensetracker.ui.screens.home

// Maps a list index to the content type of the analytics item at that position.
class AnalyticsItemContentTypeLambda(
    val contentType: (AnalyticsItem) -> Any?,
    val items: List<AnalyticsItem>
) : (Int) -> Any? {
    /**
     * The index must lie within items; an out-of-range index throws from the list lookup.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
