/*
 * Holds transaction filter criteria; defaults are an empty query and category set, null direction
 * and bounds, and loans shown.
 */
package com.nortatro.expensetracker.classes

import com.nortatro.expensetracker.util.LoanTxCfg
import java.math.BigDecimal
import java.util.UUID

data class TxFilter(
    val query: String = "",
    val isIn: Boolean? = null,
    val categories: Set<UUID> = emptySet(),
    val startDate: Long? = null,
    val endDate: Long? = null,
    val startAmt: BigDecimal? = null,
    val endAmt: BigDecimal? = null,
    val loanCfg: LoanTxCfg = LoanTxCfg.SHOWN
)
