/*
 * Renders a single icon button that holds no state of its own and passes its tap straight to
 * handleDelete.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import com.nortatro.expensetracker.R

/**
 * Small close button that removes the picked image through handleDelete.
 */
@Composable
fun DeleteImageButton(
    handleDelete: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The caller's modifier goes on the button itself, so it sets the button's placement and size.
    IconButton(
        onClick = handleDelete,
        modifier = modifier,
    ) {
        // The content description is the button's only spoken name, since it shows no visible
        // text.
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.round_close_24),
            contentDescription = "Remove image",
        )
    }
}
