package com.nortatro.expensetracker.routes

/**
 * One navigation destination: id is the route string the NavHosts register and navigate to, name
 * is the title shown for it.
 */
data class Route(val id: String, val name: String)
