package com.nortatro.expensetracker.ui.screens.importdata

/**
 * Map items key according to provided key
 */
private class WorkStepTxItemKey(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : (Int) -> Any {

    /**
     * Index must lie within items, otherwise items[i] throws.
     */
    override fun invoke(i: Int): Any {
        return key(items[i])
    }

}
