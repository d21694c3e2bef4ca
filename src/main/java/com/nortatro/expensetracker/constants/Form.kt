/*
 * Sets the account-name length limit, ten, as a compile-time constant.
 */
package com.nortatro.expensetracker.constants

const val ACCOUNT_NAME_MAX_LENGTH: Int = 10
