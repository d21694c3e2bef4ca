/*
 * Holds the database name and backup key as string constants.
 */
package com.nortatro.expensetracker.constants

const val DB_NAME = "expenses_db"
const val BACKUP_KEY = "backup"
