package com.nortatro.expensetracker.support

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.datastore.preferences.core.edit
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.ExpenseTrackerDatabase
import com.nortatro.expensetracker.data.Seeder
import com.nortatro.expensetracker.data.account.AccountEntity
import com.nortatro.expensetracker.MainActivity
import com.nortatro.expensetracker.dataStore
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.util.AppDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/**
 * Shared set-up of the tests. Robolectric keeps static state (the database instance, the
 * DataStore, AppState) across the tests of one run, so every test starts from resetApp().
 */
val context: Context get() = ApplicationProvider.getApplicationContext()

val container: AppDataContainer get() = AppDataContainer(context)

fun resetApp() {
    ExpenseTrackerDatabase.closeDatabase()
    context.deleteDatabase("expenses_db")
    runBlocking { context.dataStore.edit { it.clear() } }
    AppState.resetState()
    // Nothing in the test process applies writes to the global snapshot between tests; left pending,
    // they keep the next compose rule from ever getting idle.
    Snapshot.sendApplyNotifications()
}

/** resetApp() as a rule, ordered outside the compose rule so that it comes before the rule's first idle check. */
class ResetAppRule : ExternalResource() {
    override fun before() = resetApp()
}

/** Creates an account the way onboarding does and makes it the selected user. */
fun seedAccount(name: String): AccountEntity = runBlocking {
    container.accountsRepository.insertAccount(name)
    val account = container.accountsRepository.getAllAccountsStream().first().first { it.name == name }
    Seeder.seedCategories(context, account.id)
    Seeder.seedPaymentMetadata(context, account.id)
    AppDataStore(context).updateSelectedUserId(account.id)
    account
}

/** Answers the photo picker the app just opened with [uri]. */
fun ComposeTestRule.answerPicker(scenario: ActivityScenario<MainActivity>, uri: Uri) {
    waitForIdle()
    scenario.onActivity { activity ->
        val request = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    }
    waitForIdle()
}
