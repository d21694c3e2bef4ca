package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import coil.compose.AsyncImage
import coil.request.ImageRequest

/**
 * View of an individual image
 *
 * @param image image data, supported types and values can be viewed on coil (https://coil-kt.github.io/coil/compose/)
 * @param modifier modifier for the view
 * @param size dimensions of the image
 * @param contentScale how image is scaled to viewport
 */
@Composable
fun ImageView(
    image: Any,
    modifier: Modifier = Modifier,
    size: Dp = 128.dp,
    contentScale: ContentScale = ContentScale.Crop
) {
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current)
            .data(image)
            .build(),
        contentDescription = "Image",
        modifier = modifier.size(size),
        contentScale = contentScale
    )
}

/**
 * View of an individual image card
 *
 * @param image image data, supported types and values can be viewed on coil (https://coil-kt.github.io/coil/compose/)
 * @param modifier modifier for the view
 * @param onClick the operation to do on click
 * @param size dimensions of the image card
 * @param contentScale how image is scaled to viewport
 */
@Composable
fun ImageCardView(
    image: Any,
    modifier: Modifier = Modifier,
    onClick : () -> Unit = {},
    size: Dp = 128.dp,
    contentScale: ContentScale = ContentScale.Crop
) {
    ElevatedCard(
        onClick = onClick,
        modifier = modifier.size(size)
    ) {
        ImageView(
            image,
            Modifier,
            size,
            contentScale
        )
    }
}

/**
 * Provides an image card with the capability to open full image by clicking it
 *
 * @param image image data, supported types and values can be viewed on coil (https://coil-kt.github.io/coil/compose/)
 * @param modifier modifier for the view
 * @param size dimensions of the image card
 * @param onClick the operation to run when the card is clicked
 * @param contentScale how image is scaled to viewport
 * @param previewContentScale how image is scaled to viewport in the enlarged view
 */
@Composable
fun OpenableImageCardView(
    image: Any,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {},
    size: Dp = 128.dp,
    contentScale: ContentScale = ContentScale.Crop,
    previewContentScale: ContentScale = ContentScale.Fit
) {
    // Plain remember, so an open preview is lost on configuration change; false means the dialog
    // is closed.
    val fullViewState = remember { mutableStateOf(false) }

    // function to show the preview
    val showFullImage = remember(onClick) {
        {
            // The flag is set before onClick runs, so it is already true while the callback
            // executes.
            fullViewState.value = true
            onClick()
        }
    }

    // render view
    ImageCardView(
        image = image,
        modifier = modifier,
        onClick = showFullImage,
        size = size,
        contentScale = contentScale
    )

    // The Dialog exists only while the flag is true; dropping it from composition closes the
    // window.
    if (fullViewState.value) {
        // Remembered inside the branch, so it is discarded on close and rebuilt on the next open.
        val dismissFullImage = remember {
            {
                fullViewState.value = false
            }
        }

        // With default dialog properties, a back press or outside tap clears the flag here.
        Dialog(onDismissRequest = dismissFullImage) {
            // Dialog content composes separately, so the flag is checked again before drawing the
            // image.
            if (fullViewState.value) {
                ImageView(
                    image,
                    Modifier.fillMaxWidth().fillMaxHeight(.5f).background(MaterialTheme.colorScheme.background),
                    contentScale = previewContentScale
                )
            }
        }
    }
}
