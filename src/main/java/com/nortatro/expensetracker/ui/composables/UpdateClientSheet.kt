/*
 * Shows a modal bottom sheet for editing a client, holding an editable copy in Compose state that
 * ClientForm updates as the user types. On save, a coroutine writes the entity through the client
 * repository, deletes the previous avatar asset if its id changed, and then passes the saved
 * entity to the caller's onSave.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.util.AssetManager
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun UpdateClientBottomSheet(
    onDismiss: () -> Unit,
    clientEntityData: ClientEntity,
    onSave: (ClientEntity) -> Unit
) {
    // With no remember keys, a new clientEntityData passed in while the sheet stays composed does
    // not reset this copy.
    var editingClient by remember { mutableStateOf(clientEntityData) }
    // Tied to this composition, so a save still running is cancelled if the sheet leaves the
    // composition.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val clientRepository = AppDataContainer(context).clientRepository

    ModalBottomSheet(
        onDismissRequest = onDismiss
    ) {
        Column(
            modifier = Modifier.padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = "Edit Client",
                style = MaterialTheme.typography.headlineMedium
            )
            Spacer(modifier = Modifier.height(16.dp))

            ClientForm(
                data = editingClient,
                onUpdate = { editingClient = it },
                onSave = { clientEntityData ->
                    scope.launch {
                        // TODO: Should store this AppDataContainer Variable at a higher level to stop it from being re-inited on
                        // every recompose

                        // Update client in database
                        val oldAvatarAssetId = editingClient.avatarAssetId
                        clientRepository.updateClient(clientEntityData)

                        // Remove old image asset if it was changed
                        if (oldAvatarAssetId != null && clientEntityData.avatarAssetId != oldAvatarAssetId) {
                            AssetManager.removeAssetImage(context, oldAvatarAssetId)
                        }

                        // Runs only after the update and any asset removal have returned inside
                        // the coroutine.
                        onSave(clientEntityData)
                    }
                },
            )
        }
    }
}
