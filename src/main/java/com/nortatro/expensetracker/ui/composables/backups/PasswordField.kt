/*
 * Renders a full-width outlined password input that masks its text until the trailing eye button
 * reveals it. The parent owns the password string and gets each accepted edit through
 * onPasswordChange. Only the show/hide flag is kept inside this composable.
 */
package com.nortatro.expensetracker.ui.composables.backups

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import com.nortatro.expensetracker.R

@Composable
fun PasswordField(
    password: String,
    onPasswordChange: (String) -> Unit,
) {
    // The flag is remembered, so it survives recomposition but goes back to masked whenever the
    // field leaves composition and returns.
    var showPassword by remember {
        mutableStateOf(false)
    }
    // The open-eye icon shows while the text is visible and the crossed-out eye while it is
    // masked.
    val icon = if (showPassword) R.drawable.round_visibility_24 else R.drawable.round_visibility_off_24
    OutlinedTextField(
        label = { Text(stringResource(R.string.password)) },
        value = password,
        visualTransformation = if (showPassword) VisualTransformation.None else PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
        trailingIcon = {
            IconButton(onClick = {
                showPassword = !showPassword
            }) {
                Icon(painter = painterResource(id = icon), contentDescription = "Hide/Show password")
            }
        },
        modifier = Modifier.fillMaxWidth(),
        onValueChange = remember(onPasswordChange) {
            {
                // An edit longer than 32 characters is dropped. For example, typing a 33rd
                // character gives a length of 33, the callback is skipped, and the field keeps
                // showing the old 32-character value. The wrapping lambda is remembered per
                // onPasswordChange, so it is rebuilt only when that callback changes.
                if (it.length <= 32) onPasswordChange(it)
            }
        }
    )
}
