/*
 * Renders a profile-editing screen for the account in AppState.selectedUser and fills a form with
 * its name and avatar. The Save button runs a callback. If the name is blank, it shows a snackbar.
 * Otherwise it stores the avatar image as an asset, updates the account through the repository,
 * deletes the previous asset, replaces the selected user and calls onDone. A triedToSave flag
 * blocks a second save while one is running, and it is cleared only when saving fails.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExtendedFloatingActionButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.AccountForm
import com.nortatro.expensetracker.ui.composables.AccountFormData
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.AssetManager
import kotlinx.coroutines.launch

@Composable
fun EditAccountScreen(onDone: () -> Unit) {
    // Draws nothing when no user is selected.
    val user = AppState.selectedUser ?: return
    val context = LocalContext.current
    val appDataStore = AppDataStore(context)
    // Keyed on Unit, so the onboarding flag is written once when the screen enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) { appDataStore.setOnboardingAccountSetup(true) }
    val avatarAssetUri = user.avatarAssetId?.let {
        AssetManager.imageAssetToUri(
            ctx = context,
            assetId = it
        )
    }
    // The form's starting values come from the user at first composition only; later changes to
    // the user do not reset it.
    var data by remember { mutableStateOf(
        AccountFormData(
            name = user.name,
            avatarId = user.avatarId,
            avatarAssetUri = avatarAssetUri
        ))
    }
    var triedToSave by remember { mutableStateOf(false) }
    val container = AppDataContainer(context)
    val coroutineScope = rememberCoroutineScope()
    val isValid = data.name.isNotBlank()
    val snackbarHostState = remember { SnackbarHostState() }
    // The callback is rebuilt only when its keys change, but data and triedToSave are
    // state-backed, so it reads their current values on each click.
    val onSave = remember(isValid, coroutineScope, user, context, container, onDone) {

        {
            if (!isValid) {
                coroutineScope.launch {
                    snackbarHostState.showSnackbar("Please enter a valid name.")
                }
            }

            // A second tap while the first save's coroutine is still running sees triedToSave as
            // true and does nothing.
            if (!triedToSave && isValid) {
                triedToSave = true

                coroutineScope.launch {
                    try {
                        val oldAssetId = user.avatarAssetId
                        // Snapshot the form so edits made while saving don't mix into this save
                        val formData = data
                        // Any URI is saved as an asset, including the one built from the existing
                        // asset, and the account takes whatever id that save returns; with no URI
                        // the account keeps no asset.
                        val newAssetId = if (formData.avatarAssetUri != null) AssetManager.saveAssetImage(
                            ctx = context,
                            imageUri = formData.avatarAssetUri
                        ) else null
                        val finalAccount = user.copy(
                            name = formData.name,
                            avatarId = formData.avatarId,
                            avatarAssetId = newAssetId
                        )
                        container.accountsRepository.updateAccount(finalAccount)
                        // The old asset is removed only after the update returns, so a failed
                        // update leaves it in place.
                        if (oldAssetId != null) AssetManager.removeAssetImage(context, oldAssetId)
                        AppState.selectedUser = finalAccount
                        onDone()

                    } catch (e: Exception) {
                        // Any exception clears triedToSave, so the user can tap Save again.
                        snackbarHostState.showSnackbar("Failed to update your details")
                        triedToSave = false
                    }
                }
            }
        }

    }

    Scaffold(
        snackbarHost = {
            SnackbarHost(hostState = snackbarHostState)
        },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = onSave
            ) {
                Text("Save")
            }
        }
    ) { innerPadding ->
        Column(Modifier.padding(innerPadding)) {
            ScreenHeader("Edit Profile")
            // Each edit replaces data, which triggers recomposition and recomputes isValid.
            AccountForm(data) { data = it }
        }
    }

}
