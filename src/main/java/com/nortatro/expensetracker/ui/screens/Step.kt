package com.nortatro.expensetracker.ui.screens

import kotlinx.coroutines.flow.Flow

/**
 * One reset step. getCount and delete suspend, so only a coroutine can invoke them.
 */
data class Step(
    val title: String,
    val preReq: String? = null,
    val preReqCleared: Boolean = false,
    val getCount: suspend () -> Flow<Int>,
    val delete: suspend () -> Unit
)
