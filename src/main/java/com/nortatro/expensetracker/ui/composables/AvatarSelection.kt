/*
 * Renders a horizontally scrolling avatar chooser made of an image-picker slot, avatar 0, and then
 * avatars 1 through NUMBER_OF_AVATARS. AvatarSelection keeps the current choice in one remembered
 * int, where -1 means the picked image. Every tap goes through two wrapper lambdas, which update
 * that int and then call the caller's callbacks. SelectableAvatar draws each circle with a
 * cross-fade between a dimmed state and an outlined state. SelectableAccountIcon draws an emoji in
 * the same style, with no click handling.
 */
package com.nortatro.expensetracker.ui.composables

import android.net.Uri
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.nortatro.expensetracker.constants.NUMBER_OF_AVATARS

/**
 * Ids start at 1 because avatar 0 is drawn separately, ahead of this list.
 */
val avatars = (1..NUMBER_OF_AVATARS).toList()

/**
 * avatarId only seeds the selection on the first composition, since lastSelection is remembered
 * without a key; uri is read again on every recomposition.
 */
@Composable
fun AvatarSelection(
    avatarId: Int? = null,
    uri: Uri? = null,
    spacing: Dp = 0.dp,
    onAvatarSelected: (Int) -> Unit = {},
    onPickAsset: (Uri?) -> Unit,
) {
    // -1 selects the picked image, any other value is an avatar id
    val lastSelection = remember { mutableIntStateOf(avatarId ?: -1) }
    // The wrapper keeps the local highlight in step with the caller, and remembering it by
    // onAvatarSelected keeps the per-avatar lambdas below stable.
    val onAvatar: (Int) -> Unit = remember(onAvatarSelected) {
        {
                id: Int ->
            lastSelection.intValue = id
            onAvatarSelected(id)
        }
    }
    // A null uri makes avatar 0 the selection (0); any other uri selects the picked image (-1).
    val onAsset: (Uri?) -> Unit = remember(onPickAsset) {
        {
                uri: Uri? ->
            lastSelection.intValue = when (uri) {
                null -> 0
                else -> -1
            }
            onPickAsset(uri)
        }
    }

    // The slot is outlined only when an image exists and it is the current choice. Otherwise it is
    // dimmed, and a tap runs onAvatar(-1), which sets the selection to -1 and reports -1 to
    // onAvatarSelected.
    val modifier = when {
        uri != null && lastSelection.intValue == -1 ->
            Modifier
                .alpha(1.0f)
                .border(2.dp, MaterialTheme.colorScheme.onSurface)

        else -> Modifier
            .alpha(0.5f)
            .clickable(onClick = remember(onAvatar) { { onAvatar(-1) } })
    }
    Row(
        modifier = Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top
    ) {
        // Matching spacers at both ends pad the scrolling content, and spacedBy adds 8 dp after
        // each one.
        Spacer(Modifier.width(spacing))
        ImagePicker(
            uri = uri,
            onPick = onAsset,
            modifier = modifier,
            size = AvatarSize.XLARGE.size,
            shape = CircleShape
        )
        // Avatar 0 gets its own entry so that selection 0, which is set when a null uri is picked,
        // has a visible target.
        SelectableAvatar(0, lastSelection.intValue == 0, remember(onAvatar) { { onAvatar(0) } })
        avatars.forEach {
            SelectableAvatar(
                avatarId = it,
                selected = lastSelection.intValue == it,
                onActivate = remember(onAvatar, it) { { onAvatar(it) } }
            )
        }
        Spacer(Modifier.width(spacing))
    }
}

/**
 * When the selection changes, the old look fades out over 300 ms while the new one fades in. The
 * content lambda's selected parameter is the animated state, so both looks are drawn during a
 * transition.
 */
@Composable
fun SelectableAvatar(
    avatarId: Int = 0,
    selected: Boolean,
    onActivate: () -> Unit,
) {

    AnimatedContent(
        targetState = selected,
        transitionSpec = { fadeIn(tween(300)) togetherWith fadeOut(tween(300)) },
        label = "Avatar Selection",
    ) { selected ->
        val border = if (selected) {
            BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface)
        } else null
        val modifier = Modifier.alpha(if (selected) 1.0f else 0.5f)
        Surface(
            onClick = onActivate,
            modifier = modifier,
            shape = CircleShape,
            border = border,
        ) {
            Avatar(avatarIndex = avatarId, size = AvatarSize.XLARGE)
        }
    }
}

@Composable
fun SelectableAccountIcon(
    emoji: String,
    isSelected: Boolean,
) {
    // Drawn like SelectableAvatar: the selected icon is opaque and outlined, the others dimmed.
    val border = if (isSelected) {
        BorderStroke(2.dp, MaterialTheme.colorScheme.onSurface)
    } else null
    Surface(
        modifier = Modifier.alpha(if (isSelected) 1.0f else 0.5f),
        shape = CircleShape,
        border = border,
    ) {
        // MEDIUM fixes the circle at 48 dp, and the emoji is centred inside it.
        Box(Modifier.size(AvatarSize.MEDIUM.size), contentAlignment = Alignment.Center) {
            Text(text = emoji, style = MaterialTheme.typography.labelLarge)
        }
    }
}
