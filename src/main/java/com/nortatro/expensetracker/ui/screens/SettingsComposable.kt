/*
 * Wraps SettingsScreen as a composable function object taking an AnimatedContentScope and a
 * NavBackStackEntry, so it fits where that lambda type is expected.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nortatro.expensetracker.ui.screens.home.SettingsScreen

internal class SettingsComposable(
    private val navigateTo: (String) -> Unit
) : @Composable
        (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // No arguments are read from the back stack entry; only the stored navigateTo callback is
        // passed to the screen.
        SettingsScreen(navigateTo)
    }
}
