/*
 * Declares the one font family loaded from the app's bundled font resource.
 */
package com.nortatro.expensetracker.ui.theme

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import com.nortatro.expensetracker.R

/**
 * Only the extra-bold weight is mapped to the resource.
 */
val InterExtraBold = FontFamily(Font(R.font.inter_extra_bold, FontWeight.ExtraBold))
