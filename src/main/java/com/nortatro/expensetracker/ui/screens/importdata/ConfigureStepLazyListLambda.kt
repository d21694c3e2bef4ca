package com.nortatro.expensetracker.ui.screens.importdata

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList

class ConfigureStepLazyListLambda(private val data: List<*>, private val onBack: () -> kotlin.Unit, private val fileName: String?, private val skipFirstRow: MutableState<kotlin.Boolean>, private val hasHeader: MutableState<kotlin.Boolean>, private val colsType: SnapshotStateList<*>, private val rows: SnapshotStateList<*>, private val typeMap: Map<*, *>, private val labelMap: Map<*, *>, private val columnMapping: MutableState<*>, private val delimiter: MutableState<*>, private val encoding: MutableState<*>, private val previewEnabled: MutableState<*>, private val cellContent: Function4<*, *, *, *, *>, private val isLoading: MutableState<*>) : Function1<LazyListScope, kotlin.Unit> {
	override fun invoke(scope: LazyListScope) {
		// Forwards every captured value, plus the scope the list builder supplies, to
		// lazyListContent unchanged, so this object can be passed anywhere a LazyListScope.() ->
		// Unit content block is expected.
		return lazyListContent(data, onBack, fileName, skipFirstRow, hasHeader, colsType, rows, typeMap, labelMap, columnMapping, delimiter, encoding, previewEnabled, cellContent, isLoading, scope)
	}
}
