package com.nortatro.expensetracker.ui.composables

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import com.nortatro.expensetracker.R
import java.io.File

@Composable
fun ImagePickerBase(
    onResult: (Uri) -> Unit = {},
    directory: File,
    content: @Composable (openCameraLauncher: () -> Unit, openGalleryLauncher: () -> Unit) -> Unit
) {
    val context = LocalContext.current
    // The camera result only reports success, so the target URI is kept here, saved with the
    // screen's state as the activity may be recreated meanwhile, for the callback to read after
    // capture.
    val fileUri: MutableState<Uri?> = rememberSaveable { mutableStateOf(null) }
    // Read during composition because the click and result callbacks run outside it, where
    // stringResource cannot be called.
    val fileProviderAuth = stringResource(id = R.string.file_provider)

    val getGalleryImage = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.PickVisualMedia(),
        onResult = { uri ->
            uri?.let {
                onResult(it)
            }
        }
    )

    val getCameraImage = rememberLauncherForActivityResult(
        ActivityResultContracts.TakePicture(),
        onResult = { flag ->
            if (flag) {
                fileUri.value?.let { onResult(it) }
            } else {
                // Failed or cancelled captures call nothing; their empty temp file is removed.
                fileUri.value?.let { context.contentResolver.delete(it, null, null) }
            }
        })

    val cameraPermissionLauncher = rememberLauncherForActivityResult(
        ActivityResultContracts.RequestPermission(),
        onResult = { flag ->
            if (flag) {
                // Same steps as the already-granted path in onCameraClicked; a denied request does
                // nothing.
                fileUri.value = getTempUri(directory, context, fileProviderAuth)
                getCameraImage.launch(fileUri.value!!)
            }
        }
    )

    val onCameraClicked: () -> Unit = {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED
        ) {
            fileUri.value = getTempUri(directory, context, fileProviderAuth)
            getCameraImage.launch(fileUri.value!!)
        } else {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    val onGalleryClicked: () -> Unit = {
        getGalleryImage.launch(
            PickVisualMediaRequest(
                ActivityResultContracts.PickVisualMedia.ImageOnly
            )
        )
    }

    content(onCameraClicked, onGalleryClicked)
}

// Creates an empty temp file in the directory and returns its content URI for the camera to write into.
private fun getTempUri(directory: File, context: Context, fileProviderAuth: String): Uri {
    // The directory must exist or createTempFile throws.
    directory.mkdirs()

    return FileProvider.getUriForFile(
        context,
        fileProviderAuth,
        File.createTempFile(System.currentTimeMillis().toString(), "", directory)
    )
}
