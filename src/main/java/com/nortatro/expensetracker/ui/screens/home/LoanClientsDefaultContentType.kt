package com.nortatro.expensetracker.ui.screens.home

/**
 * Default content type for the loan client items: every item gets null.
 */
object LoanClientsDefaultContentType : (Any?) -> Nothing? {
    /**
     * The item is never read; any input, null included, yields null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
