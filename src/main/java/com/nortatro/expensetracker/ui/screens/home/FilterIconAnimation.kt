/*
 * Shows an unfold icon that tracks the filterShown state and animates between the two icons
 * whenever the value changes; it reads the state but never changes it.
 */
package com.nortatro.expensetracker.ui.screens.home

import androidx.compose.animation.AnimatedContent
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.UnfoldLess
import androidx.compose.material.icons.rounded.UnfoldMore
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

class FilterIconAnimation(val filterShown: MutableState<Boolean>) {
    @Composable
    fun Content() {
        // True shows UnfoldMore described as "Show Filter", and false shows UnfoldLess described
        // as "Hide Filter"; the label only names the animation for tooling.
        AnimatedContent(
            targetState = filterShown.value, label = "Filter icon anim",
            content = {
            if (it) {
                Icon(
                    Icons.Rounded.UnfoldMore,
                    contentDescription = "Show Filter",
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
            else {
                Icon(
                    Icons.Rounded.UnfoldLess,
                    contentDescription = "Hide Filter",
                    tint = MaterialTheme.colorScheme.onSurface
                )
            }
        })
    }
}
