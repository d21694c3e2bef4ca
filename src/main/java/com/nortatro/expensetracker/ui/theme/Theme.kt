/*
 * Picks the material3 colour scheme and the FinPalette from one dark flag and hands both to the
 * content. The palette goes through LocalFinPalette, so content reads it next to MaterialTheme's
 * own colours.
 */
package com.nortatro.expensetracker.ui.theme

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import unnamed.DarkFinPalette
import unnamed.LightFinPalette
import unnamed.LocalFinPalette

/**
 * Built once with the library's default light colours; no role is overridden.
 */
private val LightColorScheme = lightColorScheme()

private val DarkColorScheme = darkColorScheme()

/**
 * The app's material3 theme. It follows the system's dark setting and provides the matching
 * [unnamed.FinPalette] through [LocalFinPalette].
 */
@Composable
fun ExpenseTrackerTheme(
    darkTheme: Boolean = isSystemInDarkTheme(),
    content: @Composable () -> Unit
) {
    // Both picks use the same flag, so the scheme and the palette always agree on light or dark.
    val colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme
    val finPalette = if (darkTheme) DarkFinPalette else LightFinPalette
    // The palette is provided outside MaterialTheme, so it is in place for all of the themed
    // content.
    CompositionLocalProvider(LocalFinPalette provides finPalette) {
        MaterialTheme(colorScheme = colorScheme, content = content)
    }
}
