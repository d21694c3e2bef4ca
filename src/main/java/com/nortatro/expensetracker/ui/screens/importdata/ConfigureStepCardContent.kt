/*
 * Renders a horizontally scrollable preview grid of the first rows of parsed import data. Each row
 * is drawn as a Row of fixed-width single-line cells. The shared skipFirstRow, hasHeader and
 * colsType state is read during composition, so changing it elsewhere restyles the preview.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

class ConfigureStepCardContent(private val data: List<List<String>>, private val skipFirstRow: MutableState<Boolean>, private val hasHeader: MutableState<Boolean>, private val colsType: SnapshotStateList<ColDataType>) {
	@Composable
	operator fun invoke(scope: ColumnScope) {
		return LazyRow(content = {
			item {
				Column(Modifier.padding(8.dp), Arrangement.spacedBy(8.dp), Alignment.Start) {
					// Preview at most the first four rows
					val lastRow = (data.size - 1).coerceAtMost(3)
					for (indexedRow in data.slice(0..(lastRow))
						.withIndex()) {
						val rowIndex = indexedRow.index
						val row = indexedRow.value
						// rowIndex still counts from the original list, so skipping row 0 leaves
						// at most three rows and the header bolding below never applies.
						if (skipFirstRow.value && rowIndex == 0) continue
						Row(Modifier.padding(4.dp), Arrangement.spacedBy(8.dp), Alignment.Top) {
							for (indexedCell in row.withIndex()) {
								val i = indexedCell.index
								val cell = indexedCell.value
								val bold = rowIndex == 0 && hasHeader.value
								// When colsType is non-empty, it needs an entry for every cell
								// index the preview reaches.
								val numeric = colsType.isNotEmpty() && colsType[i] == ColDataType.Numeric
								// Numeric body cells are right-aligned; header cells stay
								// left-aligned even in numeric columns.
								val align = if (numeric && !bold) TextAlign.End else TextAlign.Start
								// The fixed 92dp width keeps the columns lined up across rows;
								// longer text is cut to one line with an ellipsis.
								Text(cell, Modifier.width(92.dp), fontWeight = if (bold) FontWeight.Bold else FontWeight.Normal, textAlign = align, overflow = TextOverflow.Ellipsis, maxLines = 1)
							}
						}
					}
				}
			}
		})
	}
}
