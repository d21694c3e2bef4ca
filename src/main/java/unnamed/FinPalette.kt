package unnamed

import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.graphics.Color

/**
 * Colours the material3 scheme has no role for: positive amounts, income and completed states.
 */
data class FinPalette(
    val success: Color,
    val successContainer: Color,
    val onSuccessContainer: Color
)

val LightFinPalette = FinPalette(
    success = Color(0xFF2E7D32),
    successContainer = Color(0xFFC8E6C9),
    onSuccessContainer = Color(0xFF1B5E20)
)

val DarkFinPalette = FinPalette(
    success = Color(0xFF81C784),
    successContainer = Color(0xFF1B5E20),
    onSuccessContainer = Color(0xFFC8E6C9)
)

// ExpenseTrackerTheme provides the palette that matches the light or dark scheme.
val LocalFinPalette = staticCompositionLocalOf { LightFinPalette }
