package com.nortatro.expensetracker.store

/**
 * Implemented by classes that want to be notified of app state changes.
 */
interface AppStateObserver {
    /**
     * Receives the whole new state, not only the fields that changed.
     */
    fun onStateChanged(newState: AppStateData)
}
