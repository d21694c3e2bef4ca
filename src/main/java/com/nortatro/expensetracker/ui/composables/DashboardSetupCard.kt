/*
 * Shows a welcome card that lists the onboarding steps, each with a read-only checkbox reflecting
 * a flag stored in AppDataStore. The flags are loaded once in a coroutine and copied into
 * composable state, which drives the checkboxes. Tapping a step hands that step's route id to the
 * caller's onNavigate. The skip button writes both flags as true through skipSetup, then calls
 * onDone.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ElevatedCard
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.ListItemDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.routes.appRoutes
import com.nortatro.expensetracker.util.AppDataStore

import kotlinx.coroutines.launch

/**
 * Each entry pairs a title, an icon and a route id. The titles also act as keys for the checked
 * lookup inside the list below, so renaming one here needs the same change there.
 */
private val stepData = listOf(
    Step(
        "Set up your account", R.drawable.round_account_circle_24, appRoutes.editAccount.id
    ),
    Step(
        "Set up preferences", R.drawable.round_settings_24, appRoutes.preferences.id
    )
)


@Composable
fun DashboardSetupCard(onNavigate: (String) -> Unit, onDone: () -> Unit) {
    // Holds StepProgress() until the effect below replaces it. Keeping it in remember lets the
    // loaded progress survive recomposition.
    val steps = remember { mutableStateOf(StepProgress()) }
    val context = LocalContext.current
    val ds = AppDataStore(context)
    // This scope is tied to the card's composition. onClick is not a suspend context, so it is
    // needed to run the suspend writes in skipSetup.
    val cScope = rememberCoroutineScope()

    // Reads both onboarding flags, then replaces the progress in one assignment, so the checkboxes
    // recompose once with both values.
    LaunchedEffect(ds) {
        val account = ds.getOnboardingAccountSetup()
        val preferences = ds.getOnboardingPreferencesSetup()
        steps.value = StepProgress(account, preferences)
    }

    // The card stacks a header column, a divider, the step rows, a second divider and the skip
    // row.
    ElevatedCard(modifier = Modifier.padding(horizontal = 16.dp)) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(
                text = "Welcome to Finalysis!",
                style = MaterialTheme.typography.labelLarge,
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = "Follow these steps to make the most out of the app.",
                style = MaterialTheme.typography.bodySmall,
            )
        }
        HorizontalDivider()
        Column() {
            // The checked value is picked by matching the title string, and a step whose title
            // matches neither case shows unchecked. map is used only to emit one ListItem per
            // step; its result is discarded.
            stepData.map { step ->
                val checked = when (step.title) {
                    "Set up your account" -> steps.value.account
                    "Set up preferences" -> steps.value.preferences
                    else -> false
                }
                // The trailing Checkbox has a null onCheckedChange, so it only displays state and
                // a tap goes to the row's clickable. The row navigates but writes no flag itself.
                ListItem(
                    headlineContent = {
                        Text(
                            text = step.title,
                            style = MaterialTheme.typography.labelLarge,
                        )
                    },
                    modifier = Modifier.clickable { onNavigate(step.link) },
                    leadingContent = { Icon(painterResource(step.icon), null) },
                    trailingContent = {
                        Checkbox(
                            checked = checked,
                            onCheckedChange = null,
                        )
                    },
                    colors = ListItemDefaults.colors(
                        containerColor = Color.Transparent
                    )
                )
            }
        }
        HorizontalDivider()
        Row(
            modifier = Modifier.fillMaxWidth()
        ) {
            // onDone runs after skipSetup finishes: hiding the card ends this scope and would
            // cancel a write still pending.
            TextButton(
                onClick = {
                    cScope.launch {
                        skipSetup(ds)
                        onDone()
                    }
                },
                modifier = Modifier.weight(1f)
            ) {
                Icon(Icons.AutoMirrored.Default.ArrowForward, null)
                Spacer(Modifier.width(12.dp))
                Text(
                    text = "Skip to dashboard",
                    style = MaterialTheme.typography.labelLarge,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Marks both setup steps as done, so the setup card is not offered again.
 */
suspend fun skipSetup(ds: AppDataStore) {
    // The writes run in order. If either one throws, the launching coroutine stops before onDone
    // is reached.
    ds.setOnboardingAccountSetup(true)
    ds.setOnboardingPreferencesSetup(true)
}
