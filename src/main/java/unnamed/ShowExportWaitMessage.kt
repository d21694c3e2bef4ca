/*
 * Suspends while a snackbar asks the user to wait for the export to finish.
 */
package unnamed

import androidx.compose.material3.SnackbarHostState

internal class ShowExportWaitMessage(
    private val snackbarHost: SnackbarHostState
) {

    suspend fun show() {
        snackbarHost.showSnackbar("Please wait for the export to complete")
    }
}
