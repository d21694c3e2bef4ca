package com.nortatro.expensetracker.util

import java.time.ZoneOffset

/**
 * This is shared by formatMonth and formatDay so that neither follows the device zone.
 */
internal val utcZone = ZoneOffset.UTC
