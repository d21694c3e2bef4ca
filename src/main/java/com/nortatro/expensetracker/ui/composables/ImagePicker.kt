/*
 * Lets the user pick an image from the camera or the gallery and reports the result through
 * onPick. ImagePicker gathers values from the context and theme (a cache directory, a loading
 * flag, a size-based shape and a placeholder colour). It passes them, with the open-camera and
 * open-gallery actions that ImagePickerBase supplies, into ImagePickerContent. BottomSheet offers
 * the two sources as rows built by BottomSheetItem, running the chosen action and then closing.
 */
package com.nortatro.expensetracker.ui.composables

import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.shape.CornerBasedShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.util.AssetManager

@Composable
fun ImagePicker(
    uri: Uri? = null,
    modifier: Modifier = Modifier,
    size: Dp = 128.dp,
    shape: CornerBasedShape? = null,
    onPick: (Uri?) -> Unit,
) {
    val context = LocalContext.current
    val cacheDir = AssetManager.getCacheDir(context)
    // The MutableState holder itself, not its value, is passed down, so the content shares one
    // loading flag that survives recomposition.
    val loading = remember { mutableStateOf(false) }
    // Without an explicit shape, the corner size follows the picker size.
    val shapes: CornerBasedShape = shape ?: run {
        // Both thresholds are inclusive: 64.dp or less gives small and 128.dp or more gives large,
        // so a 96.dp picker gets medium.
        if (size <= 64.dp)
            MaterialTheme.shapes.small
        else if (size >= 128.dp)
            MaterialTheme.shapes.large
        else
            MaterialTheme.shapes.medium
    }
    val placeHolderColor = MaterialTheme.colorScheme.surfaceColorAtElevation(2.dp)
    // Keyed on onPick, so the same lambda is reused across recompositions until the callback
    // changes; deleting reports null through the same onPick channel a pick uses.
    val removeImage: () -> Unit = remember(onPick) {
        {
            onPick(null)
        }
    }

    ImagePickerBase(
        onResult = onPick,
        directory = cacheDir,
    ) { openCam, openGallery ->

        ImagePickerContent(
            pickedUri = uri,
            modifier = modifier,
            imageSize = size,
            shape = shapes,
            dimColor = placeHolderColor,
            loading = loading,
            handleDelete = removeImage,
            openCam = openCam,
            openGallery = openGallery
        )

    }


}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BottomSheet(
    visible: Boolean,
    onClose: () -> Unit,
    onCam: () -> Unit,
    onGallery: () -> Unit
) {
    // While visible is false nothing is composed; dismissing the sheet only calls onClose, so the
    // caller must set visible to false to hide it.
    if (visible) {
        ModalBottomSheet(onDismissRequest = onClose) {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {

                BottomSheetItem(
                    label = "Camera",
                    iconResource = R.drawable.round_camera_alt_24,
                ) {
                    // The source action runs first, and only then does onClose ask the caller to
                    // hide the sheet.
                    onCam()
                    onClose()
                }
                BottomSheetItem(
                    label = "Gallery",
                    iconResource = R.drawable.round_insert_photo_24,
                ) {
                    onGallery()
                    onClose()
                }
            }
        }
    }
}

@Composable
fun BottomSheetItem(
    label: String,
    @DrawableRes iconResource: Int,
    onClick: () -> Unit,
) {
    // The transparent container lets the sheet's own background show through, and the clickable
    // modifier makes the whole row the tap target; the label also serves as the icon's content
    // description.
    ListItem(
        headlineContent = {
            Text(text = label)
        },
        modifier = Modifier
            .clickable(onClick = onClick)
        ,
        leadingContent = {
            Icon(
                imageVector = ImageVector.vectorResource(iconResource),
                contentDescription = label,
            )
        },
        colors = ListItemDefaults.colors(
            containerColor = Color.Transparent
        )
    )
}
