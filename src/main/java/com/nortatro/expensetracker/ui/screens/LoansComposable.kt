/*
 * Wraps LoansScreen as a composable function object taking an AnimatedContentScope and a
 * NavBackStackEntry, so it fits where that lambda type is expected.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nortatro.expensetracker.ui.screens.home.LoansScreen

internal class LoansComposable(
    private val navigateTo: (String) -> Unit
) : @Composable
        (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The scope and back stack entry go unused, so the same screen renders whatever entry is
        // passed in.
        LoansScreen(navigateTo)
    }
}
