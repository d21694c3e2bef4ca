/*
 * Room stores a Currency as its name string and rebuilds it with Currency.findByCode; null passes
 * through unchanged.
 */
package com.nortatro.expensetracker.data

import androidx.room.TypeConverter
import com.nortatro.expensetracker.util.Currency

object CurrencyConverter {
    @TypeConverter
    fun toCurrency(value: String?): Currency? {
        return value?.let { Currency.findByCode(it) }
    }

    @TypeConverter
    fun fromCurrency(currency: Currency?): String? {
        return currency?.name
    }
}
