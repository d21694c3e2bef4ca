/*
 * The two ways an import can treat categories; ImportSteps starts with Create and passes the
 * choice to the worker.
 */
package com.nortatro.expensetracker.ui.screens.importdata

enum class CategoryStrategy {
    Merge, Create
}
