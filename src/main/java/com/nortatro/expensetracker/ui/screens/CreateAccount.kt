/*
 * Lets the user create an account from a name and an optional avatar. The form edits a remembered
 * AccountFormData, and the screen flags onboarding account setup as soon as it opens. On Save, a
 * valid name leads to copying the picked avatar image through AssetManager, inserting the account,
 * then reading the latest account back and passing it to onCreated. On failure a snackbar is shown
 * and the saved flag is cleared so Save can be tried again.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.ui.composables.AccountForm
import com.nortatro.expensetracker.ui.composables.AccountFormData
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.AssetManager
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

@Composable
fun CreateAccountScreen(onCreated: (AccountEntity) -> Unit) {
    val updatedUser = remember {
        mutableStateOf(
            AccountFormData()
        )
    }

    val saved = remember {
        mutableStateOf(
            false
        )
    }

    val ctx = LocalContext.current

    val container = AppDataContainer(ctx)

    val scope = rememberCoroutineScope()

    val ds = AppDataStore(ctx)

    // The Unit key makes this run once each time the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        ds.setOnboardingAccountSetup(true)
    }

    val nameValid = updatedUser.value.name.isNotBlank()
    val snackbarHostState = remember { SnackbarHostState() }
    // nameValid is captured by value, so it is a key and the lambda is rebuilt when it changes.
    // The form data and the saved flag are read through their state holders, so each call sees
    // current values.
    val saveUser = remember(nameValid, scope, ctx, container, onCreated) {
        val saveUser: () -> Unit = {

            if (!nameValid) {
                // A blank name, such as "   ", only shows this message, because the save branch
                // below also requires nameValid.
                scope.launch {
                    snackbarHostState.showSnackbar("Please enter a valid name.")
                }
            }

            // The saved flag blocks repeated saves; it is only cleared again when saving fails
            if (!saved.value && nameValid) {
                saved.value = true
                scope.launch {
                    try {
                        val data = updatedUser.value
                        val avatarUri = data.avatarAssetUri
                        // With no picked avatar the account is stored with a null image and only
                        // avatarId.
                        val avatar = if (avatarUri != null) {
                            AssetManager.saveAssetImage(ctx, avatarUri)
                        } else null

                        container.accountsRepository.insertAccount(
                            data.name,
                            data.avatarId,
                            avatar,
                        )

                        val account =
                            container.accountsRepository.getLatestAccountStream().first()
                        // An empty list makes first() throw, and so does a null element at the !!,
                        // and the catch below handles both.
                        onCreated(account.first()!!)
                    } catch (e: Exception) {
                        snackbarHostState.showSnackbar("Failed to create account")
                        // showSnackbar suspends until the message is dismissed, so taps on Save
                        // stay ignored until then.
                        saved.value = false
                    }
                }
            }
        }
        saveUser
    }

    Scaffold(
        snackbarHost = { SnackbarHost(snackbarHostState) },
        floatingActionButton = {
            ExtendedFloatingActionButton(
                onClick = { saveUser() }
            ) {
                Text("Save")
            }
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding)
        ) {
            ScreenHeader("Create Account")

            AccountForm(
                data = updatedUser.value,
                onUpdate = { updatedUser.value = it }
            )
        }
    }
}
