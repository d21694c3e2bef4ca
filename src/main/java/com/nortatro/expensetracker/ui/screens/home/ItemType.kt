/*
 * Tells account entries apart from divider entries in a list.
 */
package com.nortatro.expensetracker.ui.screens.home

enum class ItemType {
    ACCOUNT,
    DIVIDER,
}
