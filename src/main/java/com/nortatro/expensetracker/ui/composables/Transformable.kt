/*
 * Lets content be zoomed, rotated and panned by touch, with each gesture lockable. Gesture deltas
 * go from the transformable state through one combined callback into three updaters, which change
 * remembered scale, rotation and offset; the content gets a Modifier that draws those values.
 */
package com.nortatro.expensetracker.ui.composables

import androidx.compose.foundation.gestures.rememberTransformableState
import androidx.compose.foundation.gestures.transformable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.graphicsLayer

@Composable
fun Transformable(
    zoomLocked: Boolean = false,
    rotationLocked: Boolean = false,
    panLocked: Boolean = false,
    content: @Composable (Modifier) -> Unit
) {
    // At scale 1.2 a pinch factor of 0.5 gives 0.6, below 1, so the scale stays 1.2 rather than
    // being clamped to 1.
    var scale by remember { mutableFloatStateOf(1f) }
    var rotation by remember { mutableFloatStateOf(0f) }
    var offset by remember { mutableStateOf(Offset.Zero) }

    // A zoom that would shrink below the original size is ignored.
    val zoom =
        remember(zoomLocked) { { zoom: Float -> if (!zoomLocked) scale = (scale * zoom).let { if (it < 1f) scale else it } } }
    // Each updater is keyed on its lock flag, so toggling a lock rebuilds it and the combined
    // callback.
    val rotate =
        remember(rotationLocked) { { rot: Float -> if (!rotationLocked) rotation += rot } }
    val pan = remember(panLocked) { { pan: Offset -> if (!panLocked) offset += pan } }

    val onTransformation = remember(zoom, rotate, pan) {
        { zoomFactor: Float, panDelta: Offset, rot: Float ->
            zoom(zoomFactor)
            rotate(rot)
            pan(panDelta)
        }
    }

    val transformableState = rememberTransformableState(onTransformation)

    // The caller must apply this Modifier to its content, or neither the transform nor the gesture
    // detection takes effect.
    content(
        Modifier
            .graphicsLayer(
                scaleX = scale,
                scaleY = scale,
                translationX = offset.x,
                translationY = offset.y,
                rotationZ = rotation
            )
            .transformable(state = transformableState)
    )
}
