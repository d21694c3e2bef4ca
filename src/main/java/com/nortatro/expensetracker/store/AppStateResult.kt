/*
 * Models a result as Success carrying data, Loading with no payload, or Error carrying a
 * Throwable.
 */
package com.nortatro.expensetracker.store

sealed class AppStateResult<out T> {
    data class Success<T>(val data: T): AppStateResult<T>()
    class Loading<T>: AppStateResult<T>()
    data class Error<T>(val error: Throwable): AppStateResult<T>()
}
