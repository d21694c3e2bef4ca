/*
 * Shows the preview square of an image picker and reports loading through a flag the caller owns.
 * Coil's AsyncImage callbacks write loading, and this composable reads it back to decide whether
 * to draw the spinner. The caller's MutableState is therefore the only place the load state lives,
 * and the caller can read it too.
 */
package com.nortatro.expensetracker.ui.composables

import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.nortatro.expensetracker.R

/**
 * The square inside an image picker: the picked image cropped to imageSize, or a photo icon while
 * nothing is picked. loading is true while the image is being loaded, and a spinner shows over it
 * meanwhile.
 */
@Composable
fun PickedImageContent(
    modifier: Modifier,
    pickedUri: Uri?,
    loading: MutableState<Boolean>,
    imageSize: Dp,
) {
    Box(
        modifier = modifier.size(imageSize),
        contentAlignment = Alignment.Center,
    ) {
        // With no Uri only the icon is drawn, a third of the square per side, and loading is left
        // as it is.
        if (pickedUri == null) {
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.round_insert_photo_24),
                contentDescription = "Pick image",
                modifier = Modifier.size(imageSize / 3),
                tint = MaterialTheme.colorScheme.outline,
            )
        } else {
            // onLoading sets the flag, and both onSuccess and onError clear it, so a failed load
            // also hides the spinner.
            AsyncImage(
                model = ImageRequest.Builder(LocalContext.current)
                    .data(pickedUri)
                    .build(),
                contentDescription = "Picked image",
                modifier = Modifier.size(imageSize),
                onLoading = { loading.value = true },
                onSuccess = { loading.value = false },
                onError = { loading.value = false },
                contentScale = ContentScale.Crop,
            )
            // The Box centres its children on top of each other, so the spinner sits over the
            // middle of the image.
            if (loading.value) {
                CircularProgressIndicator()
            }
        }
    }
}
