/*
 * Defines exactly three constants, SHOWN, HIDDEN and ONLY_LOANS, with no fields or behavior.
 */
package com.nortatro.expensetracker.util

enum class LoanTxCfg {
    SHOWN,
    HIDDEN,
    ONLY_LOANS,
}
