/*
 * Holds one route's icon, active icon, name and id; equality compares all four.
 */
package com.nortatro.expensetracker.ui.screens

data class BottomRoute(val icon: Int, val activeIcon: Int, val name: String, val id: String)
