package unnamed

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * Label of the export button, which first asks for the folder to write into.
 */
internal val exportDataButtonContent: @Composable RowScope.() -> Unit = {
    Text("Choose Folder and Export")
}
