/*
 * Launches the app with no accounts and swipes through the onboarding slides. It checks that an
 * over-long username is refused, then creates an account. Finally it reads the repositories and
 * the data store to check what onboarding stored. The Compose clock stays paused for the whole
 * test, so the swipes and waitFor move it forward by hand; without that, animations and screen
 * changes would never progress.
 */
package com.nortatro.expensetracker

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.test.core.app.ActivityScenario
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.context
import com.nortatro.expensetracker.support.ResetAppRule
import com.nortatro.expensetracker.ui.screens.slides
import com.nortatro.expensetracker.util.AppDataStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * J1: from an empty database the app opens on onboarding. Effects run on a StandardTestDispatcher so
 * that work resumed from the database's threads comes back to the main thread, as on a device.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class, androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {
    /**
     * Order 0 makes this the outer rule, so its setup runs before the compose rule's setup and its
     * teardown runs after the compose rule's teardown.
     */
    @get:Rule(order = 0) val reset = ResetAppRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule(StandardTestDispatcher())

    @Test fun onboardingCreatesAccount() {
        ActivityScenario.launch(MainActivity::class.java).use {
            // The clock is paused only once the activity has launched; from here on, time moves
            // only through advanceTimeBy calls.
            rule.mainClock.autoAdvance = false
            waitFor(slides.first().title)
            // Two left swipes, each followed by 2000 ms of clock time for the page to settle, move
            // the pager two pages on from the first slide, where Get Started is expected to
            // appear.
            repeat(2) {
                rule.onRoot().performTouchInput { swipeLeft() }
                rule.mainClock.advanceTimeBy(2000)
            }
            waitFor("Get Started")
            // A name over 10 characters is refused: the field stays empty.
            rule.onNodeWithText("Username").performTextInput("Abcdefghijk")
            rule.mainClock.advanceTimeBy(100)
            // The full eleven-character text must appear on no node, so the field did not accept
            // it.
            assertTrue(rule.onAllNodesWithText("Abcdefghijk").fetchSemanticsNodes().isEmpty())
            rule.onNodeWithText("Username").performTextInput("Ann")
            rule.mainClock.advanceTimeBy(100)
            rule.onNodeWithText("Get Started").performClick()
            waitFor("Hi, Ann")
            // single() fails unless exactly one account exists, so onboarding must have created
            // one account and no more.
            val account = runBlocking { container.accountsRepository.getAllAccountsStream().first() }.single()
            assertEquals("Ann", account.name)
            // The new account must be the selected one both in memory through AppState and in the
            // persisted data store.
            assertEquals(account.id, AppState.selectedUser?.id)
            assertEquals(account.id, runBlocking { AppDataStore(context).getSelectedUserId() })
            runBlocking {
                // The new account must also own at least one category, at least one payment
                // account listed with its methods, and at least one payment method.
                assertTrue(container.categoriesRepository.count(account.id).first() > 0)
                assertTrue(container.paymentsRepository.getAllAccountsWithMethodsStream(account.id).first().isNotEmpty())
                assertTrue(container.paymentsRepository.getPaymentMethodsStream(account.id).first().isNotEmpty())
            }
        }
    }

    /**
     * Polls for up to 20 s; each poll first advances the paused clock by 100 ms, because nothing
     * else moves it.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) {
        rule.mainClock.advanceTimeBy(100)
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }
}
