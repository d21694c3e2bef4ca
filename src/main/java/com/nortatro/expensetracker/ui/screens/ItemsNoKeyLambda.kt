/*
 * A key function that returns null for every item it is given.
 */
package com.nortatro.expensetracker.ui.screens

object ItemsNoKeyLambda : Function1<Any?, Any?> {
    override operator fun invoke(item: Any?): Any? = null
}
