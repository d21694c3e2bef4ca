package com.nortatro.expensetracker.ui.screens

/**
 * Private top-level, so only this file can see it; message is never null.
 */
private class DetachException(override val message: String) : Exception(message)
