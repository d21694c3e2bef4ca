/*
 * Extends an export record with nullable loan and client names, each defaulting to "N/A" when
 * omitted.
 */
package com.nortatro.expensetracker.util.export

class ExportDataWithLoan(
    date: String,
    amount: Double,
    description: String = "N/A",
    category: String = "Uncategorized",
    val loanName: String? = "N/A",
    val clientName: String? = "N/A",
) : ExportData(date, amount, description, category)
