/*
 * Shows the deletion screen for one step. It shows a loading icon while the record count is
 * negative, then animates between the count with Skip and Delete buttons and a success row. The
 * caller owns the deleted and deleting states; reading their values here means this UI recomposes
 * when they change, for example when deleteStep sets deleted to true and deleting to false.
 */
package com.nortatro.expensetracker.ui.screens

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.nortatro.expensetracker.R
import com.nortatro.expensetracker.ui.composables.LoadingIcon

/**
 * This is an extension on AnimatedContentScope, so it can only be called inside an AnimatedContent
 * content lambda. A num of zero or more is a real count.
 */
@Composable
fun AnimatedContentScope.StepDeletionContent(
    num: Int,
    deleted: MutableState<Boolean>,
    step: Step,
    deleting: MutableState<Boolean>,
    handleSkip: () -> Unit,
    handleDelete: () -> Any
){
    when {
        // A negative count means the item count is still being loaded
        num < 0 -> {
            LoadingIcon()
        }
        else -> {
            // A count of zero hides Delete, so the step shows "0 record(s)" with only Skip.
            val hasItems = num > 0

            // The lambda parameter shadows the outer deleted state and holds the Boolean target
            // that this slot renders.
            AnimatedContent(targetState = deleted.value, label = "Step deletion state anim") {deleted ->
                when (deleted) {
                    true -> {
                        Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Center
                        ) {
                            Icon(
                                imageVector = ImageVector.vectorResource(R.drawable.rounded_check_24),
                                contentDescription = "Check Icon"
                            )
                            // Padding of 8.dp on every side of an empty Spacer gives a gap about
                            // 16.dp wide between the icon and the text.
                            Spacer(modifier = Modifier.padding(8.dp))
                            Text("Deleted Successfully!")
                        }
                    }
                    false -> {
                        // This is keyed on the step object, so switching to another step animates
                        // the content. The lambda ignores its target and reads the current num, so
                        // both slots show the same count during the transition.
                        AnimatedContent(targetState = step, label = "Step Anim") {
                            StepAnimContent(
                                hasItems = hasItems,
                                num = num,
                                deleting = deleting,
                                handleSkip = handleSkip,
                                handleDelete = handleDelete
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * The step's record count with Skip and Delete. Delete is offered only when there is something to
 * delete, and is disabled while a deletion runs.
 */
@Composable
fun StepAnimContent(
    hasItems: Boolean,
    num: Int,
    deleting: MutableState<Boolean>,
    handleSkip: () -> Unit,
    handleDelete: () -> Any
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        Text("$num record(s)")
        Row {
            TextButton(onClick = handleSkip) { Text("Skip") }
            if (hasItems) {
                // The call is wrapped in a lambda because handleDelete returns Any while onClick
                // expects Unit. The button stays disabled while deleting is true, which blocks
                // repeat taps during a deletion.
                Button(onClick = { handleDelete() }, enabled = !deleting.value) { Text("Delete") }
            }
        }
    }
}
