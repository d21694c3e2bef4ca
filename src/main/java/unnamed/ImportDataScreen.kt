package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.nortatro.expensetracker.ui.screens.importdata.ImportSteps

/**
 * The import screen: a header above the three import steps. goHome leaves the screen once the
 * import is done.
 */
@Composable
fun ImportDataScreen(goHome: () -> Unit) {
    Scaffold(
        topBar = ComposableSingletons.ImportDataKt.`lambda212120699`
    ) { innerPadding ->
        Box(modifier = Modifier.padding(innerPadding)) {
            ImportSteps(onBack = goHome)
        }
    }
}

@Preview
@Composable
fun ImportDataScreenPreview() {
    Scaffold(
        topBar = ComposableSingletons.ImportDataKt.`lambda212120699`,
        content = ComposableSingletons.ImportDataKt.`lambda-1416099607`
    )
}
