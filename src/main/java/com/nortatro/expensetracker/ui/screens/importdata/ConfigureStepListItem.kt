/*
 * Draws a single-line header row showing the file name, or "Unnamed File" when it is null, next to
 * a back arrow. Tapping anywhere on the row calls onBack.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.foundation.clickable
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow

class ConfigureStepListItem(private val onBack: () -> Unit, private val fileName: String?) {
	@Composable
	operator fun invoke(scope: LazyItemScope) {
		// The arrow has no content description because the row's text carries its meaning.
		return ListItem(headlineContent = { Text(text = fileName ?: "Unnamed File", overflow = TextOverflow.Ellipsis, maxLines = 1) }, modifier = Modifier.clickable { onBack() }, leadingContent = { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null) })
	}
}
