/*
 * Works on java.util.Date in the device's default zone and locale: it finds the bounds of days,
 * weeks, months and years, builds lists of recent period starts, words a coarse gap such as "3
 * hours", and formats dates and times for display. Day, month and year starts come from formatting
 * a date with a shortened pattern and parsing the text back, which drops every finer field. Ends
 * and the period lists add Calendar steps on top of those starts. Each call builds its own
 * SimpleDateFormat and Calendar, so calls share no state and need no order.
 */
package com.nortatro.expensetracker.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.abs

class DateUtils {
    companion object {
        /**
         * Two instants count as the same day when their local yyyyMMdd strings match, so 23:59 and
         * 00:01 on adjacent dates differ even though they are two minutes apart.
         */
        fun isSameDay(date1: Date, date2: Date): Boolean =
            SimpleDateFormat("yyyyMMdd", Locale.getDefault()).let {
                it.format(date1) == it.format(date2)
            }

        /**
         * Parsing the yyyyMMdd text back leaves every time field at zero, which gives local
         * midnight of that date.
         */
        fun getStartOfDay(date: Date): Date = SimpleDateFormat("yyyyMMdd", Locale.getDefault()).let {
            it.parse(it.format(date))!!
        }

        fun getEndOfDay(date: Date): Date { // subtract 1 ms from tomorrow 00:00
            val startOfToday = getStartOfDay(date)
            // One calendar day on, so a 23 h or 25 h daylight-saving day still ends at 23:59:59.999.
            val cal = Calendar.getInstance()
            cal.time = startOfToday
            cal.add(Calendar.DAY_OF_MONTH, 1)
            return Date(cal.timeInMillis - 1)
        }

        /**
         * Walks back one calendar day at a time from now and returns n + 1 midnights, newest
         * first: n = 2 on 10 March gives 10, 9 and 8 March at 00:00, and n = 0 gives only today.
         */
        fun getLastDays(n: Int): List<Date> {
            val newList = mutableListOf<Date>()
            val cal = Calendar.getInstance()
            for (i in 0 until n) {
                newList.add(getStartOfDay(cal.time))
                cal.add(Calendar.DAY_OF_MONTH, -1)
            }
            newList.add(getStartOfDay(cal.time))
            return newList
        }

        /**
         * The week start follows the locale's firstDayOfWeek, which is Sunday in some locales and
         * Monday in others, within the week that Calendar places the date in.
         */
        fun getStartOfWeek(date: Date): Date {
            val calendar = Calendar.getInstance();
            calendar.time = date

            // Set the calendar to the first day of the week
            calendar.set(
                Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)

            return getStartOfDay(calendar.time)
        }

        /**
         * The result is 23:59:59.999 on the day before the next week's first day, reached through
         * getEndOfDay.
         */
        fun getEndOfWeek(date: Date): Date {
            val calendar = Calendar.getInstance();
            calendar.time = date

            // Set the calendar to the first day of the week
            calendar.set(
                Calendar.DAY_OF_WEEK, calendar.firstDayOfWeek)

            // Move to the last day of the week
            calendar.add(Calendar.WEEK_OF_YEAR, 1)
            calendar.add(Calendar.DAY_OF_MONTH, -1)

            return getEndOfDay(calendar.time)
        }

        /**
         * Same shape as getLastDays: n + 1 week starts one week apart, newest first.
         */
        fun getLastWeeks(n: Int): List<Date> {
            val newList = mutableListOf<Date>()
            val cal = Calendar.getInstance()
            for (i in 0 until n) {
                newList.add(getStartOfWeek(cal.time))
                cal.add(Calendar.WEEK_OF_YEAR, -1)
            }
            newList.add(getStartOfWeek(cal.time))
            return newList
        }

        /**
         * Each unit is a truncating division of the absolute gap, and the when picks the largest
         * nonzero one: 26 hours gives "1 day", 50 hours gives "2 days", 90 seconds gives "1
         * minute", and under a minute gives null.
         */
        fun getRelativeDifference(start: Date, end: Date): String? {
            val msDiff = abs(start.time - end.time)
            val days = msDiff / 86_400_000
            val hours = msDiff / 3_600_000
            val minutes = msDiff / 60_000

            return when {
                days > 1 -> "$days days"
                days > 0 -> "1 day"
                hours > 1 -> "$hours hours"
                hours > 0 -> "1 hour"
                minutes > 1 -> "$minutes minutes"
                minutes > 0 -> "1 minute"
                else -> null
            }
        }

        fun getStartOfMonth(date: Date): Date {
            val simpleDateFormat = SimpleDateFormat("yyyyMM", Locale.getDefault())

            return simpleDateFormat.parse(simpleDateFormat.format(date))!!
        }

        /**
         * Sets the formatter's own Calendar to the 1st of the month, then moves one month on and
         * one day back, so 15 Feb 2024 gives 29 Feb 2024 at 00:00.
         */
        fun getEndOfMonth(date: Date): Date {
            val simpleDateFormat = SimpleDateFormat("yyyyMM", Locale.getDefault())
            val cal = simpleDateFormat.calendar

            cal.time = simpleDateFormat.parse(simpleDateFormat.format(date))!!
            cal.add(Calendar.MONTH, 1)
            cal.add(Calendar.DAY_OF_MONTH, -1)

            return cal.time
        }

        /**
         * Returns n + 1 month starts, newest first, stepping back one calendar month per entry.
         */
        fun getLastMonths(n: Int): List<Date> {
            val newList = mutableListOf<Date>()
            val cal = Calendar.getInstance()
            for (i in 0 until n) {
                newList.add(getStartOfMonth(cal.time))
                cal.add(Calendar.MONTH, -1)
            }
            newList.add(getStartOfMonth(cal.time))
            return newList
        }

        fun getStartOfYear(date: Date): Date {
            val simpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())

            return simpleDateFormat.parse(simpleDateFormat.format(date))!!
        }

        fun getEndOfYear(date: Date): Date {
            val simpleDateFormat = SimpleDateFormat("yyyy", Locale.getDefault())
            val cal = simpleDateFormat.calendar

            cal.time = simpleDateFormat.parse(simpleDateFormat.format(date))!!
            cal.add(Calendar.YEAR, 1)
            cal.add(Calendar.DAY_OF_MONTH, -1)

            return cal.time
        }

        fun formatDate(date: Date): String {
            val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())

            return simpleDateFormat.format(date)
        }

        fun formatDate(milliseconds: Long): String {
            return formatDate(Date(milliseconds))
        }

        /**
         * Gives the day and short month name with an apostrophe appended, e.g. "05 Mar'" in an
         * English locale.
         */
        fun formatMonth(date: Date): String {
            val simpleDateFormat = SimpleDateFormat("dd MMM", Locale.getDefault())

            return simpleDateFormat.format(date) + "'"
        }

        fun formatDay(date: Date): String {
            val simpleDateFormat = SimpleDateFormat("EEEE", Locale.getDefault())

            return simpleDateFormat.format(date)
        }

        fun formatTime(date: Date): String {
            val simpleDateFormat = SimpleDateFormat("h:mm a", Locale.getDefault())

            return simpleDateFormat.format(date)
        }

        fun formatTime(milliseconds: Long): String {
            return formatTime(Date(milliseconds))
        }

        /**
         * With dynamic set, a date at or after today's local midnight, future times included,
         * shows only its time, such as "3:07 PM", and an earlier date shows only "dd/MM/yyyy".
         * Without dynamic, the date and time are joined by a space.
         */
        fun formatDateTime(date: Date, dynamic: Boolean = false): String {
            val str = StringBuilder()

            if (dynamic) {
                // Only the time is shown for dates from today on
                val currentDate = Date()
                // The time since local midnight, so currentDayTs is the start of the local day.
                val currentTimeDiff = currentDate.time - getStartOfDay(currentDate).time
                val currentDayTs = currentDate.time - currentTimeDiff

                if (date.time >= currentDayTs) {
                    str.append(formatTime(date))
                } else {
                    str.append(formatDate(date))
                }
            } else {
                str.append(formatDate(date))
                str.append(" ")
                str.append(formatTime(date))
            }

            return str.toString()
        }

        fun formatDateTime(milliseconds: Long, dynamic: Boolean = false): String {
            return formatDateTime(Date(milliseconds), dynamic)
        }
    }
}
