/*
 * Shows an indeterminate circular progress indicator centered in the column that the caller's
 * modifier sizes.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

@Composable
fun LoadingIcon(modifier: Modifier = Modifier) {
    // With the default Modifier the column only wraps the indicator, so centering shows only when
    // the modifier gives it more room.
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        CircularProgressIndicator()
    }
}
