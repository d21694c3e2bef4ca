/*
 * Renders the category strategy explanation inside a crossfade keyed on the shared strategy state,
 * so each change of that state replays a fade even though the text never varies.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class CategoryStrategyContent(private val categoryStrategy: MutableState<CategoryStrategy>) {
  @Composable
  operator fun invoke() {
    val strategy = categoryStrategy.value
    AnimatedContent(
      targetState = strategy,
      transitionSpec = { fadeIn() togetherWith fadeOut() },
    ) {
      // The content lambda ignores its target state, so both sides of a transition show the same
      // text.
      CategoryStrategyBody()()
    }
  }
}

/**
 * Explains the two category strategies; the same text whichever one is picked.
 */
class CategoryStrategyBody {
  @Composable
  operator fun invoke() {
    Text(
      "Create adds the file's categories as new ones. Merge puts rows into existing categories " +
        "with the same name and adds only the missing ones."
    )
  }
}
