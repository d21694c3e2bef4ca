/*
 * The kind of data being imported; PickFileStep reports TX or LOAN, and ImportSteps keeps it in
 * state.
 */
package com.nortatro.expensetracker.ui.screens.importdata

enum class ImportDataType {
    TX, LOAN
}
