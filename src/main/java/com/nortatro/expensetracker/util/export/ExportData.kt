/*
 * One exported record; description and category get default text when omitted.
 */
package com.nortatro.expensetracker.util.export

open class ExportData(
    val date: String,
    val amount: Double,
    val description: String = "N/A",
    val category: String = "Uncategorized"
)
