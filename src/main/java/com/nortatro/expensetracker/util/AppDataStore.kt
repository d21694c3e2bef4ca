/*
 * Wraps the app's Preferences DataStore in typed suspend getters and setters for the selected
 * user, UI flags, currency and onboarding progress. Every public method goes through two generic
 * helpers: one writes a single key in an edit transaction, the other reads one key from the
 * current snapshot. Missing booleans read as false and a missing currency as an empty string.
 */
package com.nortatro.expensetracker.util

import android.content.Context
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.nortatro.expensetracker.dataStore
import java.util.UUID
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class AppDataStore(
    private val ctx: Context
) {

    companion object {
        // region Keys
         val selectedUserIdKey = stringPreferencesKey(SELECTED_USER_ID)
        /**
         * A const name is inlined at compile time, so the key above can use it before this
         * declaration.
         */
        const val SELECTED_USER_ID = "SELECTED_USER_ID"

        val analyticsAlphaMessageKey = booleanPreferencesKey(ANALYTICS_ALPHA_MESSAGE)
        const val ANALYTICS_ALPHA_MESSAGE = "ANALYTICS_ALPHA_MESSAGE"

        val preferencesLoansShownKey = booleanPreferencesKey(PREFERENCES_LOANS_SHOWN)
        const val PREFERENCES_LOANS_SHOWN = "PREFERENCES_LOANS_SHOWN"

        val preferencesCurrencyKey = stringPreferencesKey(PREFERENCES_CURRENCY)
        const val PREFERENCES_CURRENCY = "PREFERENCES_CURRENCY"

        /**
         * The onboarding methods build a boolean key from these names on each call; keys with the
         * same name and type address the same stored entry.
         */
        const val ONBOARDING_ACCOUNT_SETUP = "ONBOARDING_ACCOUNT_SETUP_DONE"
        const val ONBOARDING_PREFERENCES_SETUP = "ONBOARDING_PREFERENCES_SETUP_DONE"

        // endregion
    }

// region Utils
    private suspend fun <T> setPreference(
        key: Preferences.Key<T>,
        value: T
    ) {
        // edit applies the change atomically and suspends until it is written.
        ctx.dataStore.edit { it[key] = value }
    }

    private suspend fun <T> getPreference(
        key: Preferences.Key<T>
    ): T? = ctx.dataStore.data.map { pref -> pref[key] }.first()
// endregion

    suspend fun updateSelectedUserId(selectedUserId: UUID) {
        setPreference(selectedUserIdKey, selectedUserId.toString())
    }

    suspend fun getSelectedUserId(): UUID? {
        // fromString throws IllegalArgumentException if the stored text is not a valid UUID.
        return getPreference(selectedUserIdKey)?.let { UUID.fromString(it) }
    }

    suspend fun getAnalyticsAlphaMessage(): Boolean {
        return getPreference(analyticsAlphaMessageKey) ?: false
    }

    suspend fun setAnalyticsAlphaMessage(show: Boolean) {
        setPreference(analyticsAlphaMessageKey, show)
    }

    suspend fun getLoansShownWithTxData(): Boolean {
        return getPreference(preferencesLoansShownKey) ?: false
    }

    suspend fun setLoansShownWithTxData(show: Boolean) {
        setPreference(preferencesLoansShownKey, show)
    }

    suspend fun getCurrency(): String {
        return getPreference(preferencesCurrencyKey) ?: ""
    }

    suspend fun setCurrency(currency: String) {
        setPreference(preferencesCurrencyKey, currency)
    }

    suspend fun clearCurrency() {
        // Writes an empty string rather than removing the key, so getCurrency returns the same
        // value as when nothing was ever set.
        setCurrency("")
    }

    suspend fun getOnboardingAccountSetup(): Boolean {
        return getPreference(booleanPreferencesKey(ONBOARDING_ACCOUNT_SETUP)) ?: false
    }

    suspend fun setOnboardingAccountSetup(done: Boolean) {
        setPreference(booleanPreferencesKey(ONBOARDING_ACCOUNT_SETUP), done)
    }

    suspend fun getOnboardingPreferencesSetup(): Boolean {
        return getPreference(booleanPreferencesKey(ONBOARDING_PREFERENCES_SETUP)) ?: false
    }

    suspend fun setOnboardingPreferencesSetup(done: Boolean) {
        setPreference(booleanPreferencesKey(ONBOARDING_PREFERENCES_SETUP), done)
    }

}
