/*
 * Shows a snackbar explaining why a category with transactions cannot be deleted, suspending until
 * it is dismissed.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.material3.SnackbarHostState

suspend fun showCategoryInUseSnackbar(snackbarHostState: SnackbarHostState) {
    snackbarHostState.showSnackbar(
        message = "This category is used by some transactions. " +
                "Categories can not be deleted until their transactions are deleted."
    )
}
