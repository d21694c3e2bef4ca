/*
 * Bundles one Route per app destination into a single value object that is compared and copied by
 * value.
 */
package com.nortatro.expensetracker.routes

/**
 * All 21 properties are required constructor vals without defaults, so each construction must
 * supply every route.
 */
data class AppRoutes(
    val home: Route,
    val onboarding: Route,
    val switchAccount: Route,
    val createAccount: Route,
    val editAccount: Route,
    val categories: Route,
    val addTx: Route,
    val editTx: Route,
    val addLoan: Route,
    val editLoan: Route,
    val clients: Route,
    val resetData: Route,
    val clientDetail: Route,
    val clientDelete: Route,
    val backups: Route,
    val restoreBackup: Route,
    val exportData: Route,
    val loanDetail: Route,
    val preferences: Route,
    val importData: Route,
    val paymentAccounts: Route,
)
