/*
 * Maps an index to the key that the key function returns for items[index].
 */
package com.nortatro.expensetracker.ui.screens

class ItemsKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any = key(items[index])
}
