/*
 * Bundles six named Route values into one immutable data class.
 */
package com.nortatro.expensetracker.routes

data class HomeRoutes(
    val dashboard: Route,
    val expenses: Route,
    val loans: Route,
    val analytics: Route,
    val settings: Route,
    val add: Route
)
