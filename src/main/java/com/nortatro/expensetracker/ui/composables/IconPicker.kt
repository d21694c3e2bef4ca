/*
 * Shows the fixed set of drawable icons as a centered, wrapping row and reports the user's choice.
 * Each icon is matched against picked by its full resource name string, not its integer ID. Only
 * that name string is passed to onPick. Each icon crossfades whenever its selected state or the
 * tint color changes.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.R

/**
 * The list order sets the on-screen order of the icons.
 */
val availableIcons = listOf(
    R.drawable.round_business_center_24,
    R.drawable.round_child_friendly_24,
    R.drawable.round_construction_24,
    R.drawable.round_directions_bus_24,
    R.drawable.round_flight_24,
    R.drawable.round_forest_24,
    R.drawable.round_home_work_24,
    R.drawable.round_landscape_24,
    R.drawable.round_local_taxi_24,
    R.drawable.round_lunch_dining_24,
    R.drawable.round_medication_24,
    R.drawable.round_nature_24,
    R.drawable.round_payments_24,
    R.drawable.round_savings_24,
    R.drawable.round_plumbing_24,
    R.drawable.round_sailing_24,
    R.drawable.round_sell_24,
    R.drawable.round_shopping_bag_24,
    R.drawable.round_sports_esports_24,
    R.drawable.round_sports_soccer_24,
    R.drawable.round_tv_24
)

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun IconPicker(
    picked: String?,
    color: Color = MaterialTheme.colorScheme.primary,
    onPick: (String) -> Unit
) {
    // FlowRow moves icons onto a new line when the width runs out and centers each line.
    FlowRow(
        modifier = Modifier
            .padding(horizontal = 16.dp)
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
    ) {
        // map is used only to emit one animated icon per entry, and the list it returns is
        // discarded.
        availableIcons.map {
            val context = LocalContext.current
            // getResourceName returns the fully qualified "package:type/entry" form, so a stored
            // picked value must use that same form to match.
            val resourceName = context.resources.getResourceName(it)
            val isSelected = picked == resourceName
            // Using the pair as the target state means a change to either selection or color
            // starts a fade.
            AnimatedContent(
                targetState = Pair(isSelected, color),
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "Icon Picker Icon Animation"
            ) { (selected, color) ->
                CategoryIcon(it, color, selected) {
                    // Picking the already selected icon does nothing
                    if (!isSelected)
                        onPick(resourceName!!)
                }
            }
        }
    }
}
