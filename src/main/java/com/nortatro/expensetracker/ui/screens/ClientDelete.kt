/*
 * Shows a confirmation screen for deleting the client held in AppState.clientDetail, with its
 * avatar, name, a warning and any attached images. One effect loads the client's assets from the
 * repository and another unlocks the delete button after a delay. Pressing the button deletes the
 * client, removes the attachment and avatar files, clears the stored client detail and then calls
 * goBack.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.asset.Asset
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.Avatar
import com.nortatro.expensetracker.ui.composables.AvatarSize
import com.nortatro.expensetracker.ui.composables.OpenableImageCardView
import com.nortatro.expensetracker.util.AssetManager
import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.launch

@Composable
fun ClientDeleteScreen(goBack: () -> Unit) {
    // With no client detail set, the composable returns at once and draws nothing.
    val client: ClientEntity = AppState.clientDetail ?: return
    var deleteButtonEnabled by remember { mutableStateOf(false) }
    // A snapshot state list, so the addAll in the loading effect recomposes the screen and shows
    // the attachments section.
    val attachedAssets = remember { mutableStateListOf<Asset>() }
    val scope = rememberCoroutineScope()

    // The delete button only becomes enabled after a short delay
    LaunchedEffect(Unit) {
        scope.launch {
            // The delay is 3000 ms. The job runs in the screen's remembered scope, so it is
            // cancelled if the screen leaves composition first.
            delay(3000)
            deleteButtonEnabled = true
        }
    }

    val context = LocalContext.current
    val appDataContainer = AppDataContainer(context)

    LaunchedEffect(Unit) {
        // Only the first emission of the asset flow is used. Assets added or removed later are not
        // shown and are not part of the later file cleanup.
        appDataContainer.clientRepository.getAllAssets(client.id).firstOrNull()?.let {
            attachedAssets.addAll(it)
        }
    }

    Scaffold {
        Column(modifier = Modifier.padding(it), horizontalAlignment = Alignment.CenterHorizontally) {
            // This spacer and the one before the button both take weight 1f. They split the free
            // height evenly, which centres the content and pushes the button to the bottom.
            Spacer(modifier = Modifier.weight(1f))
            Avatar(assetId = client.avatarAssetId, size = AvatarSize.XLARGE)
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = client.name, style = MaterialTheme.typography.titleMedium)
            Spacer(modifier = Modifier.height(6.dp))
            Text(
                text = "Are you sure you want to delete this client? This will clear all the loans and transactions associated with this client along with any attachments.",
                modifier = Modifier.padding(horizontal = 48.dp),
                textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(12.dp))
            if(attachedAssets.isNotEmpty()) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalAlignment = Alignment.Start
                ) {
                    Text(
                        text = "Attachments",
                        modifier = Modifier.padding(horizontal = 16.dp),
                        style = MaterialTheme.typography.labelMedium
                    )
                    Spacer(modifier = Modifier.height(4.dp))
                    // Each edge Spacer is 8 dp and spacedBy adds another 8 dp, so the first and
                    // last cards sit 16 dp from the row edges. That matches the 16 dp padding of
                    // the heading.
                    LazyRow(
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        content = {
                            item { Spacer(Modifier.width(8.dp)) }
                            items(attachedAssets) { asset ->
                                OpenableImageCardView(File(context.filesDir, asset.filePath))
                            }
                            item { Spacer(Modifier.width(8.dp)) }
                        }
                    )
                }
            }
            Spacer(modifier = Modifier.weight(1f))
            // The first step of onClick disables the button, so a second tap cannot start another
            // deletion while the coroutine runs.
            Button(
                onClick = {
                    deleteButtonEnabled = false
                    scope.launch {
                        // The steps run one after another. If deleteClient throws, the file
                        // removal, the state clearing and the navigation do not run, and the
                        // button stays disabled.
                        appDataContainer.clientRepository.deleteClient(client)
                        // The asset ids come from the list loaded when the screen opened.
                        AssetManager.removeAssetImages(context, attachedAssets.map { it.id })
                        client.avatarAssetId?.let { AssetManager.removeAssetFileById(context, it) }
                        // The stored client detail is cleared before goBack is called.
                        AppState.clearClientDetail()
                        goBack()
                    }
                },
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                enabled = deleteButtonEnabled,
                colors = ButtonDefaults.buttonColors().copy(
                    containerColor = MaterialTheme.colorScheme.error,
                    contentColor = MaterialTheme.colorScheme.onError
                )
            ) {
                Text(text = "Delete Client")
            }
        }
    }
}
