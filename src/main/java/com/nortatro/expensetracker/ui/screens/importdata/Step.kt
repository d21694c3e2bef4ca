package com.nortatro.expensetracker.ui.screens.importdata

/**
 * The import steps, in the order ImportSteps shows them.
 */
internal enum class Step {
    ChooseFile,
    Configure,
    Work
}
