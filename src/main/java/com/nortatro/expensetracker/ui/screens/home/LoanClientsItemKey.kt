/*
 * Turns an item index into the key of items[index].
 */
package com.nortatro.expensetracker.ui.screens.home

class LoanClientsItemKey<I>(
    private val key: (I) -> Any,
    private val items: List<I>
) : (Int) -> Any {
    override fun invoke(index: Int) = key(items[index])
}
