// A small stand-in for the ycharts library (co.yml.charts), written for this project: only what the
// app calls.
package co.yml.charts.common.extensions

fun Any?.isNotNull(): Boolean = this != null
