/*
 * Shows the selected user's clients in a list and lets the user add or edit them through bottom
 * sheets. The clients are read once per user id into a remembered snapshot list. After that, the
 * add and edit callbacks change the list directly rather than reading it again from the
 * repository. Two remembered state values decide which sheet is shown: a boolean for adding, and a
 * nullable entity for editing. If no user is selected, the screen returns at once and draws
 * nothing.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.ClientForm
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.ui.composables.UpdateClientBottomSheet
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first

/**
 * The opt-in covers the experimental Material 3 APIs used below, including the modal bottom sheet.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ManageClientsScreen(navigate: (String) -> Unit) {
    // Everything below depends on the user's id, so with no selected user nothing is composed, not
    // even the scaffold.
    val user = AppState.selectedUser ?: return
    // A snapshot state list makes adds and index replacements trigger recomposition, and remember
    // keeps the same list across recompositions.
    val clientEntities = remember {
        mutableStateListOf<ClientEntity>()
    }
    val context = LocalContext.current
    val appDataContainer = AppDataContainer(context)
    val clientRepository = appDataContainer.clientRepository
    val cScope = rememberCoroutineScope()
    // While this flag is true the add sheet is shown, and clearing it removes the sheet from
    // composition.
    val addingClient = remember { mutableStateOf(false) }
    // A non-null value opens the edit sheet for that entity, and resetting it to null closes the
    // sheet.
    val editingClientEntity = remember { mutableStateOf<ClientEntity?>(null) }

    // Keyed on the user id, so the effect runs again when the selected user changes. Clearing
    // first stops the previous user's clients from mixing into the new list. Only the first
    // emission of the flow is taken, so later repository changes do not appear unless the save
    // callbacks below add them by hand.
    LaunchedEffect(user.id) {
        clientEntities.clear()
        clientEntities.addAll(clientRepository.getAllClients(user.id).first())
    }

    Scaffold(
        floatingActionButton = {
            FloatingActionButton(onClick = { addingClient.value = true }) {
                Icon(Icons.Default.Add, contentDescription = "Add Client")
            }
        }
    ) { innerPadding ->
        Column (
            Modifier.padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            ScreenHeader("Clients")
            AnimatedContent(targetState = clientEntities, label = "Clients List Anim") { clients ->
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // Each client gets one row: its name in bold, its info text only when info is
                    // not null, and a divider below.
                    items(clients) {
                        ListItem(
                            headlineContent = {
                                Text(
                                    text = it.name,
                                    style = MaterialTheme.typography.headlineSmall.copy(fontWeight = FontWeight.Bold)
                                )
                            },
                            supportingContent = {
                                Column {
                                    // When info is null the supporting column stays empty and the
                                    // row shows only the name.
                                    it.info?.let { info -> Text(info) }
                                }
                            },
                            modifier = Modifier
                                .clickable {
                                    // Storing the tapped entity is all that is needed to open the
                                    // edit sheet at the bottom of this function.
                                    editingClientEntity.value = it
                                }
                                .fillMaxWidth()
                                .padding(16.dp),
                            trailingContent = {}
                        )
                        // The divider comes after every row, the last one included.
                        HorizontalDivider(thickness = 1.dp)
                    }
                }
            }
        }
    }

    if (addingClient.value) {
        ModalBottomSheet(
            onDismissRequest = {
                addingClient.value = false
            },
        ) {
            // Remembered inside the sheet, which leaves composition when closed, so each opening
            // starts from a fresh blank form with a fresh id, and the client is tied to the
            // current user.
            val blankEntity = remember { mutableStateOf(ClientEntity(name = "", userId = user.id)) }
            Column (
                Modifier.padding(horizontal = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text("Add Client", style = MaterialTheme.typography.headlineMedium)
                Spacer(Modifier.height(16.dp))
                // The form reports each edit through onUpdate, which replaces the remembered
                // entity. onSave receives the entity to store.
                ClientForm(
                    data = blankEntity.value,
                    onUpdate = { blankEntity.value = it },
                    onSave = {
                        cScope.launch {
                            // The local append happens only after the insert call returns, and the
                            // sheet closes last, so a new client shows up only once it has been
                            // handed to the repository.
                            clientRepository.insertClient(it)
                            clientEntities.add(it)
                            addingClient.value = false
                        }
                    },
                )
            }
        }
    }

    // indexOf finds the selected entity by equality. For example, editing the second of three
    // clients writes the updated entity at index 1. Clearing the selection afterwards closes the
    // sheet.
    editingClientEntity.value?.let { selectedEntity ->
        UpdateClientBottomSheet(
            clientEntityData = selectedEntity,
            onDismiss = { editingClientEntity.value = null },
            onSave = { updatedEntity ->
                // Replace the edited client in the displayed list
                clientEntities[clientEntities.indexOf(editingClientEntity.value)] = updatedEntity
                editingClientEntity.value = null
            }
        )
    }
}
