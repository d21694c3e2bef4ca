/*
 * Lists the fixed avatar diameters, from 24 dp (TINY) up to 192 dp (XXXLARGE).
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

enum class AvatarSize(val size: Dp) {
    TINY(24.dp),
    SMALL(32.dp),
    MEDIUM(48.dp),
    LARGE(64.dp),
    XLARGE(96.dp),
    XXLARGE(128.dp),
    XXXLARGE(192.dp)
}
