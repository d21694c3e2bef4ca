/*
 * Two kinds of column data: Alphanumeric and Numeric.
 */
package com.nortatro.expensetracker.ui.screens.importdata

enum class ColDataType {
    Alphanumeric, Numeric
}
