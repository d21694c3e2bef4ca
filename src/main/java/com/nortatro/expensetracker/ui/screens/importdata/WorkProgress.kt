/*
 * Import stages, in the order ImportWorker.start reports them.
 */
package com.nortatro.expensetracker.ui.screens.importdata

enum class WorkProgress {
    Started,
    Dependents,
    Data,
    Updating,
    Finalising,
    Done
}
