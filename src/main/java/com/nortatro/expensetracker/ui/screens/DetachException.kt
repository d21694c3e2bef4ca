package com.nortatro.expensetracker.ui.screens

/**
 * message is never null.
 */
class DetachException(override val message: String) : Exception(message)
