/*
 * Finds day, week, month and year bounds of an Instant in utcZone, builds lists of recent period
 * starts, words the gap between two instants, and shifts UTC milliseconds by the device's current
 * zone offset. The list builders step back from a given epoch millisecond, now by default, and
 * return n + 1 starts, newest first. Nothing is cached, and timeOffset is read afresh on every
 * use.
 */
package com.nortatro.expensetracker.util

import java.time.Instant
import java.time.ZoneId
import kotlin.math.abs
import kotlin.time.Duration.Companion.days
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object InstantUtils {
    /**
     * Gives the offset of the default zone at the current instant, in milliseconds: UTC+02:00
     * gives 7200000. The offset is taken at the current instant, not at the time being converted.
     */
    val timeOffset
        get() = ZoneId.systemDefault()
            .rules
            .getOffset(Instant.now())
            .totalSeconds * 1000L

    /**
     * Steps back a fixed gapInDays × 86400000 ms and takes startOfDay each time, so getLastWeeks
     * yields day starts seven days apart rather than startOfWeek values: from Wednesday 12:00 with
     * n = 2, it gives that Wednesday and the two Wednesdays before it, each at 00:00.
     */
    private fun getLastGappedInstants(n: Int, gapInDays: Int, ms: Long): List<Instant> {
        val newList = mutableListOf<Instant>()
        var instant = Instant.ofEpochMilli(ms)

        for (i in 0 until n) {
            newList.add(instant.startOfDay)
            instant = instant.minusMillis(gapInDays.toDuration(DurationUnit.DAYS).inWholeMilliseconds)
        }

        newList.add(instant.startOfDay)

        return newList.toList()
    }

    fun getLastDays(n: Int, ms: Long = Instant.now().toEpochMilli()) = getLastGappedInstants(n, 1, ms)

    fun getLastWeeks(n: Int, ms: Long = Instant.now().toEpochMilli()) = getLastGappedInstants(n, 7, ms)

    /**
     * Steps back whole calendar months in utcZone; since every step starts on the 1st, no
     * month-length clamping occurs.
     */
    fun getLastMonths(n: Int, ms: Long = Instant.now().toEpochMilli()): List<Instant> = mutableListOf<Instant>().also { newList ->
        var instant = Instant.ofEpochMilli(ms).startOfMonth

        repeat(n) {
            newList.add(instant)
            instant = instant.atZone(utcZone).minusMonths(1).toInstant()
        }

        newList.add(instant)
    }

    fun utcMsToLocal(utcMs: Long) = utcMs + timeOffset
}

fun Instant.toLocalMilli() = InstantUtils.utcMsToLocal(toEpochMilli())

fun Instant.compareDay(compareTo: Instant): Boolean {
    val thisE = this.atZone(utcZone)
    val otherE = compareTo.atZone(utcZone)
    return thisE.dayOfYear == otherE.dayOfYear && thisE.year == otherE.year
}

val Instant.startOfDay: Instant
    get() = atZone(utcZone)
        .withHour(0).withMinute(0).withSecond(0).withNano(0).toInstant()

val Instant.endOfDay: Instant
    // Add one day on the MS and reduce by 1 ms for end of day
    get() = Instant.ofEpochMilli(startOfDay.toEpochMilli() + 1.days.inWholeMilliseconds - 1)

/**
 * dayOfWeek.value runs from Monday = 1 to Sunday = 7, so a Thursday moves back three days.
 */
val Instant.startOfWeek: Instant
    // Shift days back to Monday
    get() = this.minusMillis(
        (atZone(utcZone).dayOfWeek.value - 1) * 1.days.inWholeMilliseconds
    ).startOfDay

val Instant.endOfWeek: Instant
    // Add 7 days on the MS and reduce by 1 ms for end of week
    get() = Instant.ofEpochMilli(startOfWeek.toEpochMilli() + 7.days.inWholeMilliseconds - 1)

val Instant.startOfMonth: Instant
    get() = atZone(utcZone)
        .withDayOfMonth(1).toInstant().startOfDay

/**
 * Moves one month on, back to that month's start, then back 1 ms: from 31 Jan, the step reaches 28
 * or 29 Feb, whose start is 1 Feb, so the result is 31 Jan 23:59:59.999.
 */
val Instant.endOfMonth: Instant
    get() = atZone(utcZone).plusMonths(1).toInstant().startOfMonth.minusMillis(1) // Epoch milli

val Instant.startOfYear: Instant
    get() = atZone(utcZone)
        .withDayOfYear(1).toInstant().startOfDay

val Instant.endOfYear: Instant
    get() = atZone(utcZone).plusYears(1).toInstant().startOfYear.minusMillis(1) // Epoch milli

/**
 * Uses the same thresholds as DateUtils.getRelativeDifference: 26 hours gives "1 day" and under a
 * minute gives null.
 */
fun Instant.getRelativeDifference(compareTo: Instant): String? {
    val timeDiffInMs = abs(this.toEpochMilli() - compareTo.toEpochMilli())
    val oneDayMs = 1.days.inWholeMilliseconds
    val daysDiff = timeDiffInMs / oneDayMs
    val hoursDiff = timeDiffInMs / 1.hours.inWholeMilliseconds
    val minutesDiff = (timeDiffInMs / 1.minutes.inWholeMilliseconds)
    return when {
        daysDiff > 1 -> "$daysDiff days"
        daysDiff > 0 -> "1 day"
        hoursDiff > 1 -> "$hoursDiff hours"
        hoursDiff > 0 -> "1 hour"
        minutesDiff > 1 -> "$minutesDiff minutes"
        minutesDiff > 0 -> "1 minute"
        else -> null
    }
}
