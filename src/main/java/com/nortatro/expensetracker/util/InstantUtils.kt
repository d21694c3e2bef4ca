package com.nortatro.expensetracker.util

import java.time.Instant
import java.time.ZoneId
import kotlin.time.DurationUnit
import kotlin.time.toDuration

object InstantUtils {
    /**
     * This is the system zone's offset in ms at the current instant. For example, UTC+2 gives
     * 7,200,000.
     */
    val timeOffset
        get() = ZoneId.systemDefault()
            .rules
            .getOffset(Instant.now())
            .totalSeconds * 1000L

    /**
     * Returns n + 1 entries, newest first. Each step goes back a fixed gapInDays × 24 h.
     */
    private fun getLastGappedInstants(n: Int, gapInDays: Int, ms: Long): List<Instant> {
        val newList = mutableListOf<Instant>()
        var instant = Instant.ofEpochMilli(ms)

        for (i in 0 until n) {
            newList.add(getStartOfDay(instant))
            instant = instant.minusMillis(gapInDays.toDuration(DurationUnit.DAYS).inWholeMilliseconds)
        }

        newList.add(getStartOfDay(instant))

        return newList.toList()
    }

    fun getLastDays(n: Int, ms: Long = Instant.now().toEpochMilli()) = getLastGappedInstants(n, 1, ms)

    fun getLastWeeks(n: Int, ms: Long = Instant.now().toEpochMilli()) = getLastGappedInstants(n, 7, ms)

    fun getLastMonths(n: Int, ms: Long = Instant.now().toEpochMilli()): List<Instant> = mutableListOf<Instant>().also { newList ->
        var instant = getStartOfMonth(Instant.ofEpochMilli(ms))

        repeat(n) {
            newList.add(instant)
            // Months are subtracted in utcZone, so each step follows calendar month lengths.
            instant = instant.atZone(utcZone).minusMonths(1).toInstant()
        }

        newList.add(instant)
    }

    /**
     * Applies the current offset regardless of the date in utcMs.
     */
    fun utcMsToLocal(utcMs: Long) = utcMs + timeOffset
}
