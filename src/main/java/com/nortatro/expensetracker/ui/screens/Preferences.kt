/*
 * Shows the app's preferences as a list of section headers and two settings, the default currency
 * and whether loan transactions are shown. On entry it marks onboarding preferences as set up,
 * then loads the stored values into a snapshot state map that drives the rows. Every change goes
 * through updatePreferences, which writes to AppDataStore in a coroutine and only then updates the
 * map, so the UI redraws once the write has finished. The currency row opens a bottom sheet, and
 * the loans row is a switch.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.ui.composables.CurrencySelectorBottomSheet
import com.nortatro.expensetracker.ui.composables.ScreenHeader
import com.nortatro.expensetracker.util.AppDataStore
import com.nortatro.expensetracker.util.Currency
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Keys must match the setting keys in listItems, since the list reads these entries with !! and a
 * missing key would throw.
 */
private val preferencesItems = mapOf(
    Pair(
        "PREFERENCES_CURRENCY",
        PreferencesListItem(
            "Currency",
            "Select the default currency for the app."
        )
    ),
    Pair(
        "PREFERENCES_LOANS_SHOWN",
        PreferencesListItem(
            "Loan Transactions",
            "Include loan transactions in the app along with all other transactions."
        )
    ),
)

/**
 * Sets the order of the rows. Any key without an entry in preferencesItems is drawn as a
 * plain-text section header.
 */
private val listItems = listOf(
    "AMOUNT STYLING",
    "PREFERENCES_CURRENCY",
    "ANALYTICS",
    "PREFERENCES_LOANS_SHOWN"
)

@Composable
fun PreferencesScreen() {
    val context = LocalContext.current
    val appDataStore = AppDataStore(context)

    // Seeded with "" and false so that the String and Boolean casts in the list succeed before the
    // stored values arrive.
    val preferences: SnapshotStateMap<String, Any> = remember {
        mutableStateMapOf<String, Any>(
            Pair("PREFERENCES_CURRENCY", ""),
            Pair("PREFERENCES_LOANS_SHOWN", false)
        )
    }
    // Just opening this screen counts as finishing the onboarding preferences step.
    LaunchedEffect(Unit) {
        appDataStore.setOnboardingPreferencesSetup(true)
    }
    LaunchedEffect(appDataStore) {
        val loansShownWithTxData = appDataStore.getLoansShownWithTxData()
        val defaultCurrency = appDataStore.getCurrency()
        // The map is replaced as a whole with the stored values. The list casts them to String and
        // Boolean, so the store must return those types.
        preferences.clear()
        preferences.putAll(
            mapOf(
                Pair("PREFERENCES_CURRENCY", defaultCurrency),
                Pair("PREFERENCES_LOANS_SHOWN", loansShownWithTxData)
            )
        )
    }

    val coroutineScope = rememberCoroutineScope()
    // While this is true the currency sheet is composed, and the sheet's dismiss callback sets it
    // back to false.
    val currencySheetShown = remember { mutableStateOf(false) }
    Scaffold { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding)
        ) {
            ScreenHeader(title = "Preferences")

            LazyColumn() {
                items(listItems) { item ->
                    when (item) {
                        "PREFERENCES_CURRENCY" -> PreferenceItem(
                            item = preferencesItems[item]!!,
                            modifier = Modifier.clickable { currencySheetShown.value = true },
                            trailing = { Text(preferences[item] as String) }
                        )

                        "PREFERENCES_LOANS_SHOWN" -> PreferenceItemToggle(
                            item = preferencesItems[item]!!,
                            itemValue = preferences[item] as Boolean,
                            onUpdate = {
                                updatePreferences(
                                    coroutineScope,
                                    appDataStore,
                                    preferences,
                                    item,
                                    it
                                )
                            }
                        )

                        // Section headers
                        else -> Text(item)
                    }
                }
            }
        }
    }
    // The sheet marks the app-wide default and reports the picked currency by its code, or "" for
    // "None", which clears it.
    if (currencySheetShown.value) {
        // A null selection becomes "", which updatePreferences treats as clearing the default
        // currency.
        CurrencySelectorBottomSheet(
            currency = AppState.defaultCurrency,
            onCurrencySelected = {
                updatePreferences(
                    coroutineScope,
                    appDataStore,
                    preferences,
                    "PREFERENCES_CURRENCY",
                    it?.name ?: ""
                )
            },
            onDismissRequest = { currencySheetShown.value = false }
        )
    }
}

// Suppressing type checks here since the idea is to set different types in the same map.
@Suppress("UNCHECKED_CAST")
private fun <T> updatePreferences(
    scope: CoroutineScope,
    appDataStore: AppDataStore,
    preferences: SnapshotStateMap<String, Any>,
    item: String,
    value: T
) {
    // The store writes suspend, so they run in the screen's coroutine scope, and the map is
    // updated only after the write returns.
    scope.launch {
        when (item) {
            "PREFERENCES_CURRENCY" -> {
                val iso = value as String
                // An empty value removes the stored currency, clears the app-wide default and
                // shows "" in the row.
                if (iso.isEmpty()) {
                    appDataStore.clearCurrency()
                    AppState.defaultCurrency = null
                    preferences[item] = ""
                    return@launch
                }

                // A code that findByCode cannot resolve is dropped, so nothing is written and the
                // row keeps its old value.
                val currency = Currency.findByCode(iso)
                if (currency == null) {
                    return@launch
                }

                // The store and AppState are updated together, so the sheet's marked currency
                // matches what the row shows.
                appDataStore.setCurrency(iso)
                AppState.defaultCurrency = currency
                preferences[item] = iso
            }

            "PREFERENCES_LOANS_SHOWN" -> {
                // Until this write returns, the switch still shows the old value, because it reads
                // the map.
                appDataStore.setLoansShownWithTxData(value as Boolean)
                preferences[item] = value
            }
        }
    }
}

@Composable
private fun PreferenceItemToggle(
    item: PreferencesListItem,
    itemValue: Boolean,
    onUpdate: (Boolean) -> Unit
) {
    // Clicking the row sends the opposite of the current value, so itemValue false gives
    // onUpdate(true). The switch sends its own new checked value through the same callback.
    PreferenceItem(
        item = item,
        modifier = Modifier.clickable(
            onClick = { onUpdate(!itemValue) }
        ),
        trailing = {
            Switch(
                checked = itemValue,
                onCheckedChange = onUpdate,
            )
        }
    )
}

@Composable
private fun PreferenceItem(
    item: PreferencesListItem,
    modifier: Modifier = Modifier,
    trailing: @Composable (() -> Unit)? = null,
) {
    // A null desc leaves the supporting slot empty.
    ListItem(
        headlineContent = { Text(item.title) },
        modifier = modifier,
        supportingContent = { if (item.desc != null) Text(item.desc) },
        trailingContent = trailing,
    )
}
