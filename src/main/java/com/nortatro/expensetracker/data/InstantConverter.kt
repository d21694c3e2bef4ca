package com.nortatro.expensetracker.data

import androidx.room.TypeConverter
import java.time.Instant

object InstantConverter {
    /**
     * Converts epoch milliseconds to an Instant
     */
    @TypeConverter
    fun toDate(dateLong: Long?): Instant? {
        // Null passes through unchanged in both directions.
        return dateLong?.let { Instant.ofEpochMilli(it) }
    }

    /**
     * Converts an Instant to epoch milliseconds
     */
    @TypeConverter
    fun fromDate(date: Instant?): Long? {
        // Anything finer than a millisecond is dropped when the Instant is stored.
        return date?.toEpochMilli()
    }

}
