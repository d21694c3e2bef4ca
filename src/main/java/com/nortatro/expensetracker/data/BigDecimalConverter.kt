/*
 * Lets Room store BigDecimal values as text, passing null through.
 */
package com.nortatro.expensetracker.data

import androidx.room.TypeConverter
import java.math.BigDecimal

object BigDecimalConverter {
    @TypeConverter
    fun toBigDecimal(value: String?): BigDecimal? {
        return value?.let { BigDecimal(it) }
    }

    @TypeConverter
    fun fromBigDecimal(bigDecimal: BigDecimal?): String? {
        // Plain form keeps no exponent: 1E+3 becomes "1000".
        return bigDecimal?.toPlainString()
    }
}
