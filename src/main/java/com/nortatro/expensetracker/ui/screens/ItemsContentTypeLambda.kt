/*
 * Maps a lazy-list index to the content type of the item at that index.
 */
package com.nortatro.expensetracker.ui.screens

class ItemsContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? =
        contentType(items[index])
}
