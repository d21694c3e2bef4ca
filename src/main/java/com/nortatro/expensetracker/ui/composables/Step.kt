package com.nortatro.expensetracker.ui.composables

/**
 * One setup step of the dashboard card: its title, icon and the route it opens.
 */
internal data class Step(val title: String, val icon: Int, val link: String)
