package com.nortatro.expensetracker.ui.screens.importdata

/**
 * Map items content according to provided contentType
 */
private class WorkStepTxItemContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {

    /**
     * Passes the item, not its index, to contentType.
     */
    override fun invoke(i: Int): Any? {
        return contentType(items[i])
    }

}
