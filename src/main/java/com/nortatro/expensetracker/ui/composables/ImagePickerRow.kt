/*
 * Shows a horizontal row with a leading picker that adds an image, then one picker per existing
 * image; every change passes a fresh copy of assets to onUpdate.
 */
package com.nortatro.expensetracker.ui.composables

import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp

@Composable
fun ImagePickerRow(assets: List<Uri>, onUpdate: (List<Uri>) -> Unit) {
    LazyRow(
        horizontalArrangement = Arrangement.spacedBy(8.dp)
    ) {
        item { Space(12) }
        item {
            ImagePicker() { picked ->
                val newAssets = assets.toMutableList()
                // New images go first, so [a, b] becomes [new, a, b].
                newAssets.add(0, picked!!)
                onUpdate(newAssets)
            }
        }
        itemsIndexed(assets) { index, uri ->
            ImagePicker(uri) {
                val newAssets = assets.toMutableList()
                // A null result removes that image, so for [a, b] at index 1 the result is [a].
                if (it != null) newAssets[index] = it
                else newAssets.removeAt(index)
                onUpdate(newAssets)
            }
        }
        item { Space(12) }
    }
}
