/*
 * Renders a form for editing a client: a name field, an avatar picker and a Save button. The form
 * keeps no copy of the entity, so each accepted name edit goes to onUpdate, and the caller must
 * pass the new entity back in as data. A picked image stays in local state as a Uri until Save is
 * pressed. Save then stores the image through AssetManager inside a coroutine and hands the
 * updated entity to onSave.
 */
package com.nortatro.expensetracker.ui.composables

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Button
import androidx.compose.material3.ElevatedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.util.AssetManager
import kotlinx.coroutines.launch

@Composable
fun ClientForm(
    data: ClientEntity,
    onUpdate: (ClientEntity) -> Unit,
    onSave: (ClientEntity) -> Unit,
)
{
    val context = LocalContext.current
    val coroutineScope = rememberCoroutineScope()

    // hasChangedAvatarImage tells Save whether to replace avatarAssetId, and tempImageUri holds
    // the picked image so Avatar can preview it before it is stored.
    val hasChangedAvatarImage = remember { mutableStateOf(false) }
    val tempImageUri = remember { mutableStateOf<Uri?>(null) }
    val cacheDir = AssetManager.getCacheDir(context)

    // The stored asset id goes to Avatar alongside any picked Uri, and it is left in the entity
    // when no new image is picked.
    val oldAvatarUUID = data.avatarAssetId

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        OutlinedTextField(
            value = data.name,
            onValueChange = remember(onUpdate, data) {
                {newName ->
                    // Names longer than 20 characters are ignored
                    if (newName.length <= 20) {
                        // The field reads data.name, so the text only changes once the caller
                        // passes this copy back as data.
                        onUpdate(data.copy(name = newName))
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Name") },
            singleLine = true,
        )
        Spacer(modifier = Modifier.height(16.dp))

        Text("Avatar")

        Spacer(modifier = Modifier.height(8.dp))

        // No remember keys are needed because the lambda only writes to state holders that were
        // themselves remembered.
        val onImagePicked = remember {
            {uri: Uri ->
                // Pick image is success
                hasChangedAvatarImage.value = true
                tempImageUri.value = uri
            }
        }

        // The picker gets cacheDir as its directory and supplies the camera and gallery launchers
        // used by the buttons below; its result goes to onImagePicked.
        ImagePickerBase(onResult = onImagePicked, directory = cacheDir, content = { launchCamera, launchGallery->
            Row (verticalAlignment = Alignment.CenterVertically) {
                Avatar(
                    assetId = oldAvatarUUID,
                    absoluteSrc = tempImageUri.value,
                )
                Spacer(modifier = Modifier.width(8.dp))
                ElevatedButton(onClick = launchCamera, modifier = Modifier.weight(1f)) {
                    Text("Camera")
                }
                Spacer(modifier = Modifier.width(8.dp))
                ElevatedButton(onClick = launchGallery, modifier = Modifier.weight(1f)) {
                    Text("Gallery")
                }
            }
        })

        Spacer(modifier = Modifier.height(8.dp))

        // A blank name such as "  " disables Save.
        val isSaveButtonEnabled = data.name.isNotBlank()

        Button(
            onClick = remember(coroutineScope, context, data, onSave) { {
                coroutineScope.launch {
                    if (!hasChangedAvatarImage.value) onSave(data)
                    else {
                        val newImageUri = tempImageUri.value
                        // A null Uri yields a null avatarAssetId.
                        val newAvatarAssetId = if (newImageUri == null) null else AssetManager.saveAssetImage(context, newImageUri)
                        val newEntity = data.copy(avatarAssetId = newAvatarAssetId)

                        onSave(newEntity)
                    }
                }
            } },
            modifier = Modifier.fillMaxWidth(),
            enabled = isSaveButtonEnabled,
        ) {
            Text("Save")
        }
    }
}
