/*
 * Turns an item index into the content type of items[index].
 */
package com.nortatro.expensetracker.ui.screens.home

class LoanClientsItemContentType<I>(
    private val contentType: (I) -> Any?,
    private val items: List<I>
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
