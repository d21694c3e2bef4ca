/*
 * Describes a clickable list entry with an icon and optional danger and beta flags.
 */
package com.nortatro.expensetracker.ui.screens.home

data class ListDataItem(
    val name: String,
    val icon: Int,
    val onClick: () -> Unit,
    val danger: Boolean = false,
    val isBeta: Boolean = false
)
