/*
 * Filters each emitted transaction list against the current TxFilter and publishes the survivors
 * into a snapshot list that Compose observes. Steps run in a fixed order: direction, category,
 * date bounds, amount bounds, label query, then the loan setting. Any null or empty criterion
 * skips its step. The loaded flag is set to true after every emission.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.nortatro.expensetracker.classes.TxFilter
import com.nortatro.expensetracker.data.transaction.TransactionEntity
import com.nortatro.expensetracker.util.LoanTxCfg
import kotlinx.coroutines.flow.FlowCollector

class ExpensesFilterCollector(val expenses: SnapshotStateList<TransactionEntity>,
                              val filter: MutableState<TxFilter>,
                              val loaded: MutableState<Boolean>): FlowCollector<List<TransactionEntity>> {

                override suspend fun emit(value: List<TransactionEntity>) {
                    // Cleared first, so each emission replaces the shown list rather than
                    // appending to it.
                    expenses.clear()
                    val currentFilter = filter.value
                    // Filter by money in/out
                    var toShowFinal = value.let {
                        if (currentFilter.isIn != null) {
                            it.filter { t -> t.isIn == currentFilter.isIn!! }
                        } else it
                    }
                    // Filter by category
                    if (currentFilter.loanCfg != LoanTxCfg.ONLY_LOANS) {
                        toShowFinal =
                            if (currentFilter.categories.isNotEmpty())
                                toShowFinal.filter {
                                    it.categoryId in currentFilter.categories
                                            || (it.loanId != null && filter.value.loanCfg == LoanTxCfg.SHOWN)
                                }
                            else toShowFinal
                    }
                    // Filter by start/end date
                    toShowFinal =
                        if (currentFilter.startDate != null)
                            // Both date bounds are inclusive and compare epoch milliseconds, so a
                            // transaction created exactly at startDate is kept.
                            toShowFinal.filter { e -> (e.createdAt.toEpochMilli() >= currentFilter.startDate!!) }
                        else toShowFinal
                    toShowFinal =
                        if (currentFilter.endDate != null)
                            toShowFinal.filter { e -> (e.createdAt.toEpochMilli() <= currentFilter.endDate!!) }
                        else toShowFinal
                    // Filter by start/end amt
                    toShowFinal =
                        if (currentFilter.startAmt != null)
                            // The amount bounds are inclusive too; with startAmt 10 and endAmt 10,
                            // only amounts equal to 10 remain.
                            toShowFinal.filter { e -> (e.amount >= currentFilter.startAmt!!) }
                        else toShowFinal
                    toShowFinal =
                        if (currentFilter.endAmt != null)
                            toShowFinal.filter { e -> (e.amount <= currentFilter.endAmt!!) }
                        else toShowFinal
                    // Filter by case-insensitive label search
                    toShowFinal =
                        if (currentFilter.query.isNotBlank())
                            // A query of only spaces counts as blank and skips this step;
                            // transactions with a null label never match a non-blank query.
                            toShowFinal.filter {
                                it.label != null && it.label!!.contains(
                                    currentFilter.query,
                                    true
                                )
                            }
                        else toShowFinal
                    // Keep only loan transactions, or drop them, unless loans are shown alongside
                    toShowFinal =
                        if (currentFilter.loanCfg != LoanTxCfg.SHOWN)
                            // ONLY_LOANS keeps transactions with a loanId, any other non-SHOWN
                            // setting keeps those without one, and SHOWN keeps both.
                            toShowFinal.filter {
                                if (currentFilter.loanCfg == LoanTxCfg.ONLY_LOANS) it.loanId != null
                                else it.loanId == null
                            }
                        else toShowFinal
                    expenses.addAll(toShowFinal)
                    loaded.value = true
                }
            }
