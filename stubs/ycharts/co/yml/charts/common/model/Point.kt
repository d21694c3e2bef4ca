// A small stand-in for the ycharts library (co.yml.charts), written for this project: only what the
// app calls.
package co.yml.charts.common.model

/** One value of a chart: x is its position on the x axis (the index here), y its amount. */
data class Point(val x: Float, val y: Float)

enum class PlotType { Donut }
