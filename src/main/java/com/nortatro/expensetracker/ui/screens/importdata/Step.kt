package com.nortatro.expensetracker.ui.screens.importdata

/**
 * Private at top level, so it is visible only in this file.
 */
private enum class Step {
    ChooseFile,
    Configure,
    Work
}
