/*
 * Reinterprets a Date's local wall-clock time as UTC: 10:00 in the device zone becomes the epoch
 * milliseconds of 10:00 UTC.
 */
@file:JvmName("DateUtilsKt")

package com.nortatro.expensetracker.util

import java.time.Instant
import java.time.ZoneId
import java.util.Date

fun Date.toUtcMillis() = let {
    Instant.ofEpochMilli(it.time).atZone(ZoneId.systemDefault())
        .withZoneSameLocal(ZoneId.of("UTC")).toInstant().toEpochMilli()
}

fun Date.toUtc() = Date(toUtcMillis())
