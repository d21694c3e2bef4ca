package com.nortatro.expensetracker.ui.screens

/**
 * The dialog open on the loan detail screen; one value holds exactly one of these states.
 */
internal enum class DialogState { NONE, DELETE, ACCEPT, REJECT }
