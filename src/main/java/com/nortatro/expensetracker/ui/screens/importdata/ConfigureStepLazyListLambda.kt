/*
 * Wraps the configure step's data, state holders and callbacks into a function value of type
 * (LazyListScope) -> Unit. It can therefore be passed wherever lazy list content is expected.
 * Invoking it forwards everything, plus the scope, to lazyListContent.
 */
package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap

/**
 * The MutableState and snapshot collections are held by reference, so writes made through this
 * object reach the caller's state.
 */
class ConfigureStepLazyListLambda(private val data: List<List<String>>, private val onBack: () -> Unit, private val fileName: String?, private val skipFirstRow: MutableState<Boolean>, private val hasHeader: MutableState<Boolean>, private val colsType: SnapshotStateList<ColDataType>, private val cols: SnapshotStateList<String>, private val fieldColMap: SnapshotStateMap<Field, Int?>, private val colErrors: Map<Field, String>, private val dateFormat: MutableState<String>, private val detectedDateFormat: MutableState<String?>, private val showDateFormatSheet: MutableState<Boolean>, private val categoryStrategy: MutableState<CategoryStrategy>, private val onDone: (CategoryStrategy, Boolean, Map<Field, Int?>, String) -> Unit, private val loading: MutableState<Boolean>) : (LazyListScope) -> Unit {
	override fun invoke(scope: LazyListScope) {
		return lazyListContent(data, onBack, fileName, skipFirstRow, hasHeader, colsType, cols, fieldColMap, colErrors, dateFormat, detectedDateFormat, showDateFormatSheet, categoryStrategy, onDone, loading, scope)
	}
}
