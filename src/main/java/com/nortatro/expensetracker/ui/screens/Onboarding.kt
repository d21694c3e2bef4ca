/*
 * Shows the first-run flow: a swipeable pager of slides, a row of page dots, and, on the last
 * page, a username field and a button that creates the first account. OnboardingScreen owns the
 * username and saving state. The pager renders SlideView for every page, SwipeIndicator on all but
 * the last page, and the form on the last. Pressing the button runs handleGetStarted in the
 * composition's coroutine scope, which inserts the account, seeds its categories and payment data
 * into AppState, stores the selected user id and only then calls onGetStarted, while
 * validateUsername gates each edit of the field.
 */
package com.nortatro.expensetracker.ui.screens

import android.util.Log
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.constants.ACCOUNT_NAME_MAX_LENGTH
import com.nortatro.expensetracker.data.AppDataContainer
import com.nortatro.expensetracker.data.Seeder
import com.nortatro.expensetracker.store.AppState
import com.nortatro.expensetracker.util.AppDataStore
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.first
import androidx.compose.runtime.rememberCoroutineScope

/**
 * Name stored for the account when the username field is left empty; a field holding only spaces
 * is not empty and is stored as typed.
 */
const val DEFAULT_NAME = "User"

/**
 * Order here is pager order, and the list size sets both the page count and which page is last;
 * the last entry is the page that holds the form.
 */
val slides = listOf(
    Slide(
        title = "Welcome to Finalysis",
        description = "Budget management has never been so easy. Swipe left and let's supercharge your budget!",
        image = R.drawable.img_onboarding_1
    ),
    Slide(
        title = "Take Control",
        description = "Finalysis gives you the power to take complete control of your finances.",
        image = R.drawable.img_onboarding_2
    ),
    Slide(
        title = "Ready to Start?",
        description = "Just tap Get Started and take the next step towards financial awareness.",
        image = R.drawable.img_onboarding_3
    )
)

@OptIn(ExperimentalFoundationApi::class)
@Composable
fun OnboardingScreen(
    onGetStarted: () -> Unit,
) {
    // The annotation is pushed before and popped after the bold underlined span, so its range
    // covers exactly the words privacy policy and none of the leading sentence.
    val annotatedString = buildAnnotatedString {
        append("By joining, you agree to the ")
        pushStringAnnotation(tag = "Terms of Service", annotation = "https://google.com/policy")
        withStyle(
            style = SpanStyle(
                fontWeight = FontWeight.Bold,
                textDecoration = TextDecoration.Underline
            )
        ) {
            append("privacy policy")
        }
        pop()
    }
    // Raw text of the field, kept across recompositions; it changes only when validateUsername
    // accepts the new value.
    var username by remember { mutableStateOf("") }
    // True while handleGetStarted is running; it disables the button so a second tap cannot start
    // another insert before the first one finishes.
    var saving by remember { mutableStateOf(false) }
    val pageIndex = remember { mutableIntStateOf(0) }
    val context = LocalContext.current
    val accountsRepository = AppDataContainer(context).accountsRepository
    val coroutineScope = rememberCoroutineScope()
    val dataStore = AppDataStore(context)
    // Starts on the page that pageIndex holds, which is 0 here, with one page per slide, so pages
    // 0 to 2.
    val pagerState = rememberPagerState(pageIndex.intValue) { slides.size }

    // Creates the account, seeds its default data and selects it as the current user
    fun handleGetStarted() {
        // Set before the coroutine launches so the button is already disabled on the next
        // recomposition.
        saving = true
        coroutineScope.launch {
            try {
                accountsRepository.insertAccount(
                    if (username.isEmpty()) {
                        DEFAULT_NAME
                    } else {
                        username
                    },
                )
                // Takes only the first emission of the stream and then its first element; which
                // account that is depends on how getLatestAccountStream orders its list.
                val latestAccounts = accountsRepository
                    .getLatestAccountStream()
                    .first()
                val latestAccountId = latestAccounts.firstOrNull()?.id
                // Seeding and selecting a user are skipped when no account is found, yet
                // onGetStarted below still runs in that case.
                if (latestAccounts.isNotEmpty() && latestAccountId != null) {
                    val defaultCategories =
                        Seeder.seedCategories(
                            context,
                            latestAccountId,
                        )
                    AppState.categories = defaultCategories

                    // The three results are destructured in order into the methods, the accounts
                    // and the map linking them, and each is written into AppState.
                    val (paymentMethods, paymentAccounts, accountMethodIdsMap) =
                        Seeder.seedPaymentMetadata(
                            context,
                            latestAccountId,
                        )
                    AppState.paymentMethods = paymentMethods
                    AppState.paymentAccounts = paymentAccounts
                    AppState.accountMethodIdsMap = accountMethodIdsMap
                    // Saved after all seeding, so the selected id is only stored for an account
                    // whose data has already been set up.
                    dataStore.updateSelectedUserId(latestAccountId)
                }
                // Reached only if no step above throws; on an exception the error is logged, the
                // screen stays where it is, and the user can tap again.
                onGetStarted()
            } catch (e: Exception) {
                Log.e("OnboardingScreen", "Error inserting account", e)
            } finally {
                // Runs on success and failure alike, so the button is always re-enabled once the
                // coroutine ends.
                saving = false
            }
        }
    }

    Scaffold { innerPadding ->
        Column(
            modifier = Modifier.padding(innerPadding),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Weight 1f gives the pager all the height left after the dot row and the bottom
            // spacer.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth().weight(1f)
                ) { page ->
                val slide = slides[page]
                // With three slides, pages 0 and 1 get the swipe hint and page 2 gets the form.
                val hasNextSlide = page < slides.size - 1
                Column(modifier = Modifier.fillMaxSize()) {
                    SlideView(slide)
                    if (hasNextSlide) {
                        SwipeIndicator()
                    } else {
                        Spacer(Modifier.height(32.dp))
                        // Rejected edits are dropped, so the field keeps its previous text instead
                        // of showing the over-long value.
                        TextField(
                            value = username,
                            onValueChange = {
                                if (validateUsername(it)) username = it
                            },
                            label = { Text("Username") },
                            modifier = Modifier.fillMaxWidth()
                                .padding(horizontal = 16.dp),
                            singleLine = true,
                            placeholder = { Text("Enter your name") },
                        )
                        Spacer(Modifier.height(16.dp))
                        Text(
                            text = annotatedString,
                            style = MaterialTheme.typography.bodySmall,
                            modifier = Modifier.padding(horizontal = 16.dp),
                            textAlign = TextAlign.Center,
                        )
                        Button(
                            onClick = { handleGetStarted() },
                            modifier = Modifier.padding(16.dp),
                            enabled = !saving
                        ) { Text(text = "Get Started") }
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                // Three fixed indices, one dot per slide; the current page's dot is drawn 16 dp
                // wide and fully opaque, and the rest are 12 dp wide at 0.8 alpha.
                listOf(0,1,2).forEach { index ->
                    // Use the pagerState's currentPage to determine the selected index
                    val isSelected = pagerState.currentPage == index
                    Surface(
                        modifier = Modifier.height(12.dp)
                            .width(if (isSelected) 16.dp else 12.dp)
                            .alpha(if (isSelected) 1f else 0.8f),
                        shape = CircleShape,
                        color = MaterialTheme.colorScheme.onBackground
                    ) {}
                    Spacer(Modifier.width(4.dp))
                }
            }
            Spacer(modifier = Modifier.height(12.dp))
        }
    }


}

/**
 * Extension on ColumnScope so its children can use weight. After a fixed 64 dp gap, the image row
 * and the text row each take weight 1f and so split the remaining height evenly. The image is
 * anchored to the bottom of its half and the text to the top of its half.
 */
@Composable
fun ColumnScope.SlideView(slide: Slide) {
    Box(Modifier.height(64.dp))
    Row(
        modifier = Modifier.weight(1f).fillMaxHeight(),
        verticalAlignment = Alignment.Bottom,
        horizontalArrangement = Arrangement.Start,
    ) {
        Image(
            imageVector = ImageVector.vectorResource(slide.image),
            contentDescription = "Onboarding Image",
            modifier = Modifier.fillMaxWidth(),
            contentScale = ContentScale.Fit
        )
    }
    Spacer(modifier = Modifier.height(16.dp))
    Row(
        modifier = Modifier.fillMaxHeight()
            .padding(horizontal = 12.dp).weight(1f),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.Start,
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = slide.title,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = slide.description,
                modifier = Modifier.padding(horizontal = 32.dp),
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.bodyMedium
            )
        }
    }

}

/**
 * Nudges the swipe hint with an animated end padding between 0 and 8 dp, applied to both the
 * chevron and the label, so the centered row's contents shift as the value moves.
 */
@Composable
fun SwipeIndicator() {
    val defaultOffset = 0.dp
    val finalOffset = 8.dp
    val swipeOffset = remember { Animatable(defaultOffset.value) }
    // The effect restarts whenever isRunning changes. Each run animates toward 8 when the value is
    // at or below 0 and back toward 0 when it is at or above 8, over 1000 ms, and does nothing
    // while the value lies strictly between the two.
    LaunchedEffect(swipeOffset.isRunning) {
        if (swipeOffset.value >= finalOffset.value) {
            swipeOffset.animateTo(
                targetValue = defaultOffset.value,
                animationSpec = tween(1000)
            )
        } else if (swipeOffset.value <= defaultOffset.value) {
            swipeOffset.animateTo(
                targetValue = finalOffset.value,
                animationSpec = tween(1000)
            )
        }
    }
    Row(
        modifier = Modifier.fillMaxWidth()
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        Icon(
            imageVector = ImageVector.vectorResource(R.drawable.rounded_chevron_left_24),
            contentDescription = "Swipe Left",
            modifier = Modifier.padding(end = swipeOffset.value.dp),
        )
        Spacer(modifier = Modifier.width(8.dp))
        Text(
            text = "Swipe left to continue",
            modifier = Modifier.padding(end = swipeOffset.value.dp),
            style = MaterialTheme.typography.labelSmall
        )
    }

}

/**
 * Empty text is always accepted so the field can be cleared; otherwise the length after trimming
 * must not exceed ACCOUNT_NAME_MAX_LENGTH. Trimming only affects the check, because the spaces at
 * the ends stay in the value. If the limit were 10, the text '  abcdefghij  ' would pass even
 * though it is 14 characters long.
 */
fun validateUsername(username: String): Boolean {
    return username.isEmpty() || username.trim().length <= ACCOUNT_NAME_MAX_LENGTH
}
