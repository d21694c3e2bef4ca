/*
 * Sets the avatar count, twelve, as a compile-time constant.
 */
package com.nortatro.expensetracker.constants

const val NUMBER_OF_AVATARS = 12
