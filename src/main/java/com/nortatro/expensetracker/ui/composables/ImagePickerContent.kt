/*
 * Draws a bordered image slot whose content comes from PickedImageContent, plus a BottomSheet for
 * choosing the image source. A local showSheet flag opens the sheet when an empty slot is tapped
 * and closes it through onClose. The camera and gallery choices go straight to the caller's
 * callbacks. Once a Uri is present, a translucent delete button sits in the top-end corner, and
 * clearing the image is left to handleDelete.
 */
package com.nortatro.expensetracker.ui.composables

import android.net.Uri
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun ImagePickerContent(
    pickedUri: Uri?,
    modifier: Modifier,
    imageSize: Dp,
    shape: CornerBasedShape,
    dimColor: Color,
    loading: MutableState<Boolean>,
    handleDelete: () -> Unit,
    openCam: () -> Unit,
    openGallery: () -> Unit
) {
    var showSheet by remember { mutableStateOf(false) }
    // Remembering both lambdas keeps the same instances across recompositions, so the modifier and
    // the sheet receive stable callbacks.
    val onDismiss = remember { { showSheet = false } }
    val onShow = remember { { showSheet = true } }

    // Only an empty picker opens the source sheet on click
    val editedModifier = if (pickedUri == null) modifier.clickable(onClick = onShow) else modifier

    // The Box width matches imageSize so that TopEnd places the delete button on the image's own
    // corner.
    Box(modifier = Modifier.width(imageSize)) {
        Surface(
                shape = shape,
                border = BorderStroke(2.dp, dimColor),
        ) { PickedImageContent(editedModifier, pickedUri, loading, imageSize) }
        if (pickedUri != null) {
            // A slot under 128dp, such as 96dp, gets a 16dp button; at 128dp or larger the button
            // keeps its default size.
            val buttonModifier = if (imageSize < 128.dp) Modifier.size(16.dp) else Modifier
            val containerModifier = Modifier.align(Alignment.TopEnd)
            val containerColor = dimColor.copy(alpha = 0.5f)
            Surface(
                    modifier = containerModifier,
                    shape = CircleShape,
                    color = containerColor,
            ) { DeleteImageButton(handleDelete, buttonModifier) }
        }
    }

    // The sheet stays in the composition and is shown or hidden only through showSheet.
    BottomSheet(
            visible = showSheet,
            onClose = onDismiss,
            onCam = openCam,
            onGallery = openGallery
    )
}
