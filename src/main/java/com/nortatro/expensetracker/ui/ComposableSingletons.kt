/*
 * Holds composable lambdas as properties of nested objects, so each lambda is created once and
 * then reused. One lambda draws NavUI. The other three have the shape of navigation destination
 * content: they ignore their back stack entry and each draws one fixed screen.
 */
package com.nortatro.expensetracker.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import com.nortatro.expensetracker.ui.screens.CategoriesScreen
import com.nortatro.expensetracker.ui.screens.PaymentAccountsScreen
import com.nortatro.expensetracker.ui.screens.PreferencesScreen

internal object ComposableSingletons {
    internal object MainUIKt {
        val `lambda-1765300608`: @Composable () -> Unit = {
              NavUI()
        }
        /**
         * The back stack entry is received but never read, so CategoriesScreen gets no route
         * arguments.
         */
        val `lambda-1920401254`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = @Composable {
              it: NavBackStackEntry ->
             CategoriesScreen()
        }
        val `lambda1476572260`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = @Composable {
              it: NavBackStackEntry ->
             PreferencesScreen()
        }
        val `lambda185981578`: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = @Composable {
              it: NavBackStackEntry ->
             PaymentAccountsScreen()
        }
    }
}
