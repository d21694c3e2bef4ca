/*
 * Holds one slide's title, description and image; equality compares all three.
 */
package com.nortatro.expensetracker.ui.screens

data class Slide(val title: String, val description: String, val image: Int)
