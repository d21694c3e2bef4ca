/*
 * Turns an Instant or epoch milliseconds into display strings. formatDate, formatTime and
 * formatDateTime read the device zone. formatMonth and formatDay use utcZone, which is
 * ZoneOffset.UTC.
 */
package com.nortatro.expensetracker.util

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Locale

class DateFormatter {
    companion object {
        public fun formatDate(instant: Instant): String {
            return instant
                .atZone(ZoneId.systemDefault())
                .toLocalDate()
                .format(DateTimeFormatter.ISO_LOCAL_DATE)
        }

        /**
         * Gives a two-digit day and a short month name in the default locale. Because this uses
         * UTC, near midnight the day shown can differ from the one formatDate gives for the same
         * instant.
         */
        public fun formatMonth(instant: Instant): String {
            return instant
                .atZone(utcZone)
                .format(DateTimeFormatter.ofPattern("dd MMM", Locale.getDefault()))
        }

        public fun formatDay(instant: Instant): String {
            return instant
                .atZone(utcZone)
                .format(DateTimeFormatter.ofPattern("EEEE", Locale.getDefault()))
        }

        /**
         * h:mm a gives a 12-hour clock with no leading zero, so 13:05 local time reads 1:05 PM in
         * an English locale.
         */
        public fun formatTime(instant: Instant): String {
            return instant
                .atZone(ZoneId.systemDefault())
                .toLocalTime()
                .format(DateTimeFormatter.ofPattern("h:mm a", Locale.getDefault()))
        }

        public fun formatTime(milliseconds: Long): String {
            return formatTime(Instant.ofEpochMilli(milliseconds))
        }

        /**
         * With dynamic set, this shows only the time when compareDay on now and the instant
         * returns true, and otherwise only the ISO date. Without dynamic, it shows both as dd MMM
         * yyyy - h:mm a.
         */
        public fun formatDateTime(instant: Instant, dynamic: Boolean = false): String {
            val stringBuilder = StringBuilder()
            if (dynamic) {
                val now = Instant.now()
                if (now.compareDay(instant)) {
                    stringBuilder.append(formatTime(instant))
                } else {
                    stringBuilder.append(formatDate(instant))
                }
            } else {
                stringBuilder.append(
                    instant
                        .atZone(ZoneId.systemDefault())
                        .format(DateTimeFormatter.ofPattern("dd MMM yyyy - h:mm a", Locale.getDefault()))
                )
            }
            return stringBuilder.toString()
        }

        public fun formatDateTime(milliseconds: Long, dynamic: Boolean = false): String {
            return formatDateTime(Instant.ofEpochMilli(milliseconds), dynamic)
        }
    }
}
