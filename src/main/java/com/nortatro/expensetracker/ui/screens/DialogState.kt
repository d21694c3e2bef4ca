package com.nortatro.expensetracker.ui.screens

/**
 * Private to this file; one value holds exactly one of these states.
 */
private enum class DialogState { NONE, DELETE, ACCEPT, REJECT }
