/*
 * Robolectric tests for the Analytics tab. chartsAndFilters seeds categorised, uncategorised,
 * older and loan expenses and walks the filter sheet, checking the donut texts and the legend
 * after each change. rangeUnits checks the InstantUtils range arithmetic on fixed instants. Charts
 * draw their numbers on a canvas and carry no semantics, so chartTexts draws each draw-behind leaf
 * again onto a Robolectric canvas and reads back the text it recorded. setUp resets the static
 * range state by reflection before each test.
 */
package com.nortatro.expensetracker

import android.graphics.Bitmap
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.Canvas as ComposeCanvas
import androidx.compose.ui.graphics.layer.GraphicsLayer
import androidx.compose.ui.layout.LayoutInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToIndex
import androidx.test.core.app.ActivityScenario
import androidx.test.espresso.Espresso
import com.nortatro.expensetracker.data.client.ClientEntity
import com.nortatro.expensetracker.data.loan.LoanEntity
import com.nortatro.expensetracker.support.ResetAppRule
import com.nortatro.expensetracker.support.container
import com.nortatro.expensetracker.support.seedAccount
import com.nortatro.expensetracker.ui.screens.home.DateUnit
import com.nortatro.expensetracker.util.Formatter
import com.nortatro.expensetracker.util.InstantUtils
import com.nortatro.expensetracker.util.endOfMonth
import com.nortatro.expensetracker.util.endOfWeek
import com.nortatro.expensetracker.util.startOfWeek
import java.math.BigDecimal
import java.time.Instant
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowLegacyCanvas

/** J10 Home › Analytics: the range's charts and legends, changed from the filter sheet. */
@OptIn(ExperimentalCoroutinesApi::class, ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {
    @get:Rule(order = 0) val reset = ResetAppRule()
    @get:Rule(order = 1) val rule = createEmptyComposeRule(StandardTestDispatcher())

    @Before fun setUp() {
        // The range is kept in a static object that outlives a test: back to the default 7 days.
        val state = Class.forName("com.nortatro.expensetracker.ui.screens.home.AnalyticsState")
        // INSTANCE is the object's singleton; getRangeState returns the state, which the generic
        // cast cannot check.
        @Suppress("UNCHECKED_CAST")
        (state.getMethod("getRangeState").invoke(state.getField("INSTANCE").get(null)) as MutableState<Pair<DateUnit, Int>>).value = DateUnit.DAY to 7
    }

    /**
     * The expense donut starts at 30 + 20 = 50 with the loan and the 9-day-old rent hidden; the
     * filters then bring both in (295), drop the rent again (250) and leave only the loan (200).
     */
    @Test fun chartsAndFilters() {
        val user = seedAccount("Ann")
        // The client and the loan are built before they are inserted, so the loan can refer to
        // client.id; the client is inserted first.
        val client = ClientEntity(name = "Zed", userId = user.id)
        val loan = LoanEntity(clientId = client.id, label = "Car")
        runBlocking {
            // Maps category names to ids; a missing name gives null, which inserts a transaction
            // with no category.
            val category = container.categoriesRepository.getAllCategoriesByUserStream(user.id).first().associate { it.name to it.id }
            val tx = container.transactionsRepository
            tx.insertTransaction(amount = BigDecimal("30"), isIn = false, userId = user.id, categoryId = category["Food"])
            tx.insertTransaction(amount = BigDecimal("20"), isIn = false, userId = user.id, categoryId = category["Transport"])
            tx.insertTransaction(amount = BigDecimal("100"), isIn = true, userId = user.id, categoryId = category["Salary"])
            // Before the 7 (+ today) days shown first.
            tx.insertTransaction(amount = BigDecimal("45"), isIn = false, userId = user.id, categoryId = category["Rent"],
                createdAt = Instant.now().minus(9, ChronoUnit.DAYS))
            container.clientRepository.insertClient(client)
            container.loanRepository.insertLoan(loan)
            // A 200 expense tied to the loan, with no category.
            tx.insertTransaction(amount = BigDecimal("200"), isIn = false, userId = user.id, loanId = loan.id)
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            waitFor("Records")
            rule.onNode(hasText("Analytics") and hasClickAction()).performClick()
            waitFor("Since:")
            // The Since date is 7 days before today, matching the default DAY to 7 range set in
            // setUp.
            rule.onNodeWithText(DateTimeFormatter.ofPattern("MMM dd, yyyy").format(LocalDate.now().minusDays(7))).assertExists()
            // Today's bars: the y axis tops at the larger of income 100 and expense 30 + 20 (the loan is hidden).
            rule.waitUntil(10_000) { chartTexts().any { Formatter.formatAmount(BigDecimal("100.0"), 0, 10000) in it } }
            // Matches the vertically scrolling list and scrolls it to its third item, bringing the
            // donut on screen.
            rule.onNode(hasScrollToIndexAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performScrollToIndex(2)
            // The expense donut: its slices and their sum; the legend names only the categories with a sum.
            pie("30", "20", "50")
            legend(shown = listOf("Food", "Transport", "Uncategorized"), hidden = listOf("Rent", "Loan"))
            rule.onNode(hasText("Income") and hasClickAction()).performClick()
            // The single slice and its sum are both 100, and the set comparison collapses them
            // into one text.
            pie("100")
            rule.onNodeWithText("Salary").assertExists()

            // Loans counted, over 8 weeks: the rent of 9 days ago and the loan come in.
            filter("Shown", "Days" to "Weeks")
            rule.onNode(hasText("Expense") and hasClickAction()).performClick()
            // 30 + 20 + 45 + 200 = 295 over 8 weeks.
            pie("30", "20", "45", "200", "295")
            legend(shown = listOf("Food", "Rent", "Transport", "Loan", "Uncategorized"), hidden = emptyList())
            // Back to days: the rent leaves the sums and the legend.
            filter(null, "Weeks" to "Days")
            // The rent falls outside 8 days: 30 + 20 + 200 = 250.
            pie("30", "20", "200", "250")
            legend(shown = listOf("Food", "Transport", "Loan"), hidden = listOf("Rent"))
            filter("Only Loans", null)
            // Only the loan's 200 remains; slice and sum collapse into one text.
            pie("200")
            legend(shown = emptyList(), hidden = listOf("Food", "Loan", "Uncategorized"))
        }
    }

    /** The units a range steps back by: calendar months, weeks from Monday, days; each range holds its n + 1 units. */
    @Test fun rangeUnits() {
        // A Sunday at 22:30 UTC, 90 minutes before April begins.
        val sunday = Instant.parse("2024-03-31T22:30:00Z")
        // Keeps the yyyy-MM-dd part of each instant's ISO text.
        fun days(list: List<Instant>) = list.map { it.toString().take(10) }
        // Three months back gives four month starts, newest first.
        assertEquals(listOf("2024-03-01", "2024-02-01", "2024-01-01", "2023-12-01"), days(InstantUtils.getLastMonths(3, sunday.toEpochMilli())))
        // 2024 is a leap year, so February ends on the 29th at the last millisecond.
        assertEquals(Instant.parse("2024-02-29T23:59:59.999Z"), Instant.parse("2024-02-10T05:00:00Z").endOfMonth)
        // Weeks start on Monday: the Sunday 31 March falls in the week of 25 March, then two more
        // weeks back.
        assertEquals(listOf("2024-03-25", "2024-03-18", "2024-03-11"), days(InstantUtils.getLastWeeks(2, sunday.startOfWeek.toEpochMilli())))
        // The week ends at the last millisecond of that Sunday.
        assertEquals(Instant.parse("2024-03-31T23:59:59.999Z"), sunday.endOfWeek)
        // One day back gives today and yesterday.
        assertEquals(listOf("2024-03-31", "2024-03-30"), days(InstantUtils.getLastDays(1, sunday.toEpochMilli())))
    }

    /** Sets the loans chip and the range unit in the filter sheet, then closes it. */
    private fun filter(loans: String?, unit: Pair<String, String>?) {
        // Opens the filter sheet and waits for its Only Loans chip.
        rule.onNodeWithContentDescription("filter analytics").performClick()
        waitFor("Only Loans")
        loans?.let { rule.onNodeWithText(it).performClick() }
        // Clicks the current unit text, then the new one.
        unit?.let { (from, to) -> rule.onNodeWithText(from).performClick(); rule.onNodeWithText(to).performClick() }
        // Lets the choices settle before the sheet is closed.
        rule.waitForIdle()
        Espresso.pressBack()
        // The sheet is closed once its chip is gone.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Only Loans").fetchSemanticsNodes().isEmpty() }
    }

    /**
     * Compares as sets, so order and repeats do not matter; on timeout it fails with what the
     * charts drew.
     */
    private fun pie(vararg texts: String) = runCatching { rule.waitUntil(10_000) { chartTexts().any { it.toSet() == texts.toSet() } } }
        .getOrElse { throw AssertionError("charts draw ${chartTexts()}") }

    private fun legend(shown: List<String>, hidden: List<String>) {
        rule.waitForIdle()
        val text = screenText(rule)
        // Every shown name must be present and no hidden one; the message lists the screen's text.
        assertTrue(text.toString(), text.containsAll(shown) && hidden.none { it in text })
    }

    /** The texts each canvas on screen (each chart) draws: they carry no semantics. */
    private fun chartTexts(): List<List<String>> {
        // A canvas backed by a 2000 by 2000 bitmap, large enough for the charts drawn onto it.
        val canvas = android.graphics.Canvas(Bitmap.createBitmap(2000, 2000, Bitmap.Config.ARGB_8888))
        // Robolectric's shadow records each text drawn on this canvas.
        val drawn = Shadow.extract<ShadowLegacyCanvas>(canvas)
        val texts = mutableListOf<List<String>>()
        fun walk(node: Any) {
            // The children list is not public, so it is read through reflection.
            @Suppress("UNCHECKED_CAST") val children = node.javaClass.getMethod("getChildren\$ui_release").invoke(node) as List<Any>
            // Only leaves that carry a drawBehind modifier are drawn, which picks out the charts.
            if (children.isEmpty() && (node as LayoutInfo).getModifierInfo().any { it.modifier.javaClass.simpleName == "DrawBehindElement" }) {
                // Texts recorded since this count belong to this node alone, so each list holds
                // one chart's texts.
                val from = drawn.textHistoryCount
                node.javaClass.getMethod("draw\$ui_release", ComposeCanvas::class.java, GraphicsLayer::class.java).invoke(node, ComposeCanvas(canvas), null)
                texts += (from until drawn.textHistoryCount).map { drawn.getDrawnTextEvent(it).text }
            }
            children.forEach(::walk)
        }
        // The layout tree is walked and drawn on the UI thread.
        rule.runOnUiThread { walk(rule.onRoot().fetchSemanticsNode().layoutInfo) }
        return texts
    }

    /**
     * Polls up to 20 s until any node shows the text.
     */
    private fun waitFor(text: String) = rule.waitUntil(20_000) { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }
}
