/*
 * Renders a scrollable form for an account's name and avatar that keeps no state of its own. Each
 * edit builds a copy of the given AccountFormData and passes it to onUpdate, so the caller must
 * pass that copy back as data before the screen changes. On entering composition, the name field
 * takes focus if the name is blank.
 */
package com.nortatro.expensetracker.ui.composables

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.constants.ACCOUNT_NAME_MAX_LENGTH

@Composable
fun AccountForm(
    data: AccountFormData = AccountFormData(),
    onUpdate: (AccountFormData) -> Unit
) {
    // Remembered so the same requester stays attached to the name field across recompositions,
    // letting the effect below reach it.
    val focusRequester = remember { FocusRequester() }

    // The scroll state is remembered, so the scroll position survives the recomposition that each
    // keystroke causes.
    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        // An edit past ACCOUNT_NAME_MAX_LENGTH calls nothing, so the old data.name stays shown. A
        // paste that ends one character over the limit is dropped whole rather than cut down.
        OutlinedTextField(
            value = data.name,
            // Names longer than 10 characters are rejected
            onValueChange = { if (it.length <= ACCOUNT_NAME_MAX_LENGTH) onUpdate(data.copy(name = it)) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp)
                .focusRequester(focusRequester),
            label = { Text("Name") },
            supportingText = { Text("Max 10 characters") },
            singleLine = true
        )

        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(
                text = "Avatar",
                modifier = Modifier.padding(horizontal = 16.dp),
                style = MaterialTheme.typography.bodyMedium
            )
            // While an asset URI is set, -1 is passed as the id so no built-in avatar also shows
            // as selected; the asset takes precedence over avatarId, so picking a built-in avatar
            // clears it.
            AvatarSelection(
                avatarId = if (data.avatarAssetUri != null) -1 else data.avatarId,
                uri = data.avatarAssetUri,
                spacing = 8.dp,
                onAvatarSelected = { onUpdate(data.copy(avatarId = it, avatarAssetUri = null)) },
                onPickAsset = { onUpdate(data.copy(avatarAssetUri = it)) }
            )
        }
    }

    // Keyed on a remembered requester that never changes, so this runs once, after the field's
    // modifier is attached. It checks the name only then, so a prefilled name is not focused.
    LaunchedEffect(focusRequester) {
        if (data.name.isBlank()) {
            focusRequester.requestFocus()
        }
    }
}
