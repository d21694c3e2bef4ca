/*
 * Builds the client part of a loan form's sheet: a header row that opens a name field, an add
 * button that saves a new client, and one selectable row per existing client. The caller owns
 * addingClient and isSavingClient and changes them through the callbacks. While a save is running,
 * the field is disabled and a spinner replaces the button. On a save, the button inserts the
 * client through the repository in the caller's scope. It then appends the client to the shared
 * clientEntities list and passes its id to the selection callback.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.client.ClientRepository
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Confirm button for a new client name; it is disabled while the name is empty or only whitespace,
 * so a blank-named client can't be saved from here.
 */
@Composable
internal fun LoanFormClientButton(
    cScope: CoroutineScope,
    user: AccountEntity,
    clientRepo: ClientRepository,
    onChoose: (UUID) -> Unit,
    formName: String,
    onSavingChange: (Boolean) -> Unit,
    clientEntities: SnapshotStateList<ClientEntity>
) {
    // Saving is reported as true before launching and is never reset here.
    IconButton(
        onClick = {
            onSavingChange(true)
            cScope.launch {
                // The new client gets a random id, the current user's account, and formName as
                // it was when the button was clicked.
                val entity = ClientEntity(
                    id = UUID.randomUUID(),
                    name = formName,
                    userId = user.id
                )
                // insertClient runs inside the coroutine and finishes before the entity is added
                // to the list or chosen; if it throws, the coroutine ends before either step.
                clientRepo.insertClient(entity)
                // Adding to the snapshot list lets every composable that reads clientEntities
                // recompose and show the new client.
                clientEntities.add(entity)
                // Selection comes last, so the id passed on always belongs to a client already in
                // clientEntities.
                onChoose(entity.id)
            }
        },
        enabled = formName.isNotBlank()
    ) {
        Icon(Icons.Default.Check, contentDescription = "Add Client")
    }
}

/**
 * First item of the client sheet: a "New Client" row that turns into a name field with the add
 * button. The field takes focus as soon as it appears; while the client is saved a progress
 * indicator takes the button's place.
 */
@Composable
internal fun LoanFormClientSheetHeaderContent(
    addingClient: Boolean,
    clientName: String,
    onClientNameChange: (String) -> Unit,
    onAddingChange: (Boolean) -> Unit,
    isSavingClient: Boolean,
    onSavingChange: (Boolean) -> Unit,
    coroutineScope: CoroutineScope,
    user: AccountEntity,
    clientRepository: ClientRepository,
    onClientSelected: (UUID) -> Unit,
    clientEntities: SnapshotStateList<ClientEntity>
) {
    if (addingClient) {
        // remember keeps one FocusRequester while the field stays in composition, so the effect
        // key below does not change across recompositions.
        val clientNameFocusRequester = remember { FocusRequester() }
        OutlinedTextField(
            value = clientName,
            onValueChange = onClientNameChange,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .focusRequester(clientNameFocusRequester),
            label = { Text("Client Name") },
            singleLine = true,
            enabled = !isSavingClient,
            trailingIcon = {
                if (isSavingClient) CircularProgressIndicator(modifier = Modifier.size(24.dp))
                else LoanFormClientButton(
                    cScope = coroutineScope,
                    user = user,
                    clientRepo = clientRepository,
                    onChoose = onClientSelected,
                    formName = clientName,
                    onSavingChange = onSavingChange,
                    clientEntities = clientEntities
                )
            }
        )
        // Because it is keyed on the requester, the effect runs once each time the field enters
        // composition, such as each switch from the New Client row to the field, and not on every
        // keystroke.
        LaunchedEffect(clientNameFocusRequester) {
            requestLoanFormFocus(clientNameFocusRequester)
        }
    } else {
        ListItem(
            headlineContent = { Text("New Client") },
            leadingContent = { Icon(Icons.Default.Add, contentDescription = null) },
            modifier = Modifier.clickable { onAddingChange(true) }
        )
    }
}

/**
 * One client of the sheet; a tap chooses it. The chosen client carries a check mark.
 */
@Composable
internal fun LoanFormClientItemContent(
    client: ClientEntity,
    onClientSelected: (UUID) -> Unit,
    isSelected: Boolean
) {
    ListItem(
        headlineContent = { Text(client.name) },
        leadingContent = { Avatar(assetId = client.avatarAssetId) },
        trailingContent = if (isSelected) {
            { Icon(Icons.Default.Check, contentDescription = "Selected") }
        } else null,
        modifier = Modifier.clickable { onClientSelected(client.id) }
    )
}
