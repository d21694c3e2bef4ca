package com.nortatro.expensetracker.ui.screens.importdata

/**
 * Default contentType for items: always null
 */
private object WorkStepTxDefaultContentType : (Any) -> Any? {
    /**
     * Null gives every item the same content type.
     */
    override fun invoke(item: Any): Any? = null
}
