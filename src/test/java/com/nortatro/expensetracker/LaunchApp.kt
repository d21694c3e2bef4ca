package com.nortatro.expensetracker

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start: launches MainActivity under Robolectric, prints the text the first screen shows and
 * writes its picture to target/start.png. Run by the README's start command; not part of the tests.
 * Effects run on a StandardTestDispatcher so that work resumed from the database's threads comes
 * back to the main thread, as on a device.
 */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class, androidx.compose.ui.test.ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchApp {
    @get:Rule
    val rule = createEmptyComposeRule(StandardTestDispatcher())

    @Test
    fun start() {
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            // The onboarding's swipe hint animates for ever, so the clock is advanced by hand; the
            // first screen is picked once the account count has loaded from the database.
            rule.mainClock.autoAdvance = false
            rule.waitUntil(30_000) {
                rule.mainClock.advanceTimeBy(100)
                screenText(rule).isNotEmpty()
            }
            rule.mainClock.advanceTimeBy(1000)
            println("=== The screen shows:")
            screenText(rule).forEach { println(it) }
            scenario.onActivity { activity ->
                val view = activity.window.decorView
                val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
                view.draw(Canvas(bitmap))
                File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            }
            println("=== Picture: target/start.png")
        }
    }
}
