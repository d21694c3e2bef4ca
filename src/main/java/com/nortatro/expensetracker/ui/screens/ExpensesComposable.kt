/*
 * Wraps ExpensesScreen as a composable function object taking an AnimatedContentScope and a
 * NavBackStackEntry, so it fits where that lambda type is expected.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nortatro.expensetracker.ui.screens.home.ExpensesScreen

internal class ExpensesComposable(
    private val navigateTo: (String) -> Unit
) : @Composable
        (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // Both arguments are ignored; only the string callback given at construction reaches the
        // screen.
        ExpensesScreen(navigateTo)
    }
}
