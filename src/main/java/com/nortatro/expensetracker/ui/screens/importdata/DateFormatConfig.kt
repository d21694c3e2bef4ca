/*
 * Two named date-format choices, "Auto" and "Dynamic", kept as string constants.
 */
package com.nortatro.expensetracker.ui.screens.importdata

object DateFormatConfig {
    const val AUTO = "Auto"
    const val DYNAMIC = "Dynamic"
}
