package com.nortatro.expensetracker.util

import java.time.ZoneOffset

/**
 * This is shared by formatMonth and formatDay so that neither follows the device zone.
 * Day, week, month and year boundaries are all taken in UTC, not the device zone.
 */
internal val utcZone = ZoneOffset.UTC
