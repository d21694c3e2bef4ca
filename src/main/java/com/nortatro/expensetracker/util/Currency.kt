/*
 * Lists the supported currencies as enum constants, each with a symbol, a label and boolean flags.
 * The constant's name is the key that findByCode matches. The symbol cannot serve as a key,
 * because several entries share one, for example $.
 */
package com.nortatro.expensetracker.util

/**
 * nativeSymbol defaults to symbol, and hasDecimalSeparator and hasLacFormat default to false, so
 * each entry spells out only what differs from those defaults.
 */
enum class Currency(
    val symbol: String,
    val label: String,
    val isLeft: Boolean,
    val hasGap: Boolean,
    val hasDecimalSeparator: Boolean = false,
    val hasLacFormat: Boolean = false,
    val nativeSymbol: String = symbol
) {
    /**
     * isLeft and hasGap are given on every entry. hasGap is false only for EUR, SGD, GBP and USD.
     */
    AED("AED", "UAE Dirham", isLeft = false, hasGap = true),
    ARS("$", "Argentine Peso", isLeft = true, hasGap = true, hasDecimalSeparator = true),
    AUD("$", "Australian Dollar", isLeft = true, hasGap = true),
    BRL("R$", "Brazilian Real", isLeft = true, hasGap = true, hasDecimalSeparator = true),
    CAD("$", "Canadian Dollar", isLeft = true, hasGap = true),
    /**
     * CFR shares the $ symbol with CAD but differs in isLeft and hasDecimalSeparator, so storing
     * the name CFR rather than CAD keeps those settings.
     */
    CFR("$", "Canadian Dollar (French Format)", isLeft = false, hasGap = true, hasDecimalSeparator = true),
    CLP("$", "Chilean Peso", isLeft = true, hasGap = true, hasDecimalSeparator = true),
    CNY("¥", "Yuan Renminbi", isLeft = true, hasGap = true),
    COP("$", "Colombian Peso", isLeft = true, hasGap = true, hasDecimalSeparator = true),
    CZK("Kč", "Czech Koruna", isLeft = false, hasGap = true, hasDecimalSeparator = true),
    DKK("kr.", "Danish Krone", isLeft = true, hasGap = true, hasDecimalSeparator = true),
    EUR("€", "Euro", isLeft = false, hasGap = false, hasDecimalSeparator = true),
    HKD("HK$", "Hong Kong Dollar", isLeft = true, hasGap = true),
    HUF("Ft", "Hungarian Forint", isLeft = false, hasGap = true, hasDecimalSeparator = true),
    /**
     * INR is the only entry with hasLacFormat set to true.
     */
    INR("₹", "Indian Rupee", isLeft = true, hasGap = true, hasLacFormat = true),
    ILS("₪", "New Israeli Shekel", isLeft = true, hasGap = true),
    JPY("¥", "Yen", isLeft = true, hasGap = true),
    KES("KES", "Kenyan Shilling", isLeft = true, hasGap = true),
    KRW("₩", "Won", isLeft = true, hasGap = true),
    MYR("RM", "Malaysian Ringgit", isLeft = true, hasGap = true),
    MXN("$", "Mexican Peso", isLeft = true, hasGap = true),
    /**
     * MAD and SAR are the only entries whose nativeSymbol differs from symbol.
     */
    MAD("DH", "Moroccan Dirham", isLeft = false, hasGap = true, hasDecimalSeparator = true, nativeSymbol = ".د.م"),
    NZD("$", "New Zealand Dollar", isLeft = true, hasGap = true),
    NGN("₦", "Nigerian Naira", isLeft = true, hasGap = true),
    NOK("kr", "Norwegian Krone", isLeft = true, hasGap = true, hasDecimalSeparator = true),
    PHP("₱", "Philippine Peso", isLeft = true, hasGap = true),
    PKR("₨", "Pakistan Rupee", isLeft = false, hasGap = true, hasDecimalSeparator = true),
    PLN("zł", "Zloty", isLeft = false, hasGap = true, hasDecimalSeparator = true),
    RUB("p.", "Russian Ruble", isLeft = false, hasGap = true, hasDecimalSeparator = true),
    SAR("SAR", "Saudi Riyal", isLeft = false, hasGap = true, nativeSymbol = "﷼"),
    SGD("$", "Singapore Dollar", isLeft = true, hasGap = false),
    ZAR("R", "Rand", isLeft = true, hasGap = true, hasDecimalSeparator = true),
    SEK("kr", "Swedish Krona", isLeft = false, hasGap = true, hasDecimalSeparator = true),
    CHF("fr.", "Swiss Franc", isLeft = true, hasGap = true, hasDecimalSeparator = true),
    TWD("元", "New Taiwan Dollar", isLeft = true, hasGap = true),
    THB("฿", "Baht", isLeft = false, hasGap = true),
    TRY("₺", "Turkish Lira", isLeft = false, hasGap = true, hasDecimalSeparator = true),
    TZS("TSh", "Tanzanian Shilling", isLeft = true, hasGap = true),
    GBP("£", "Pound Sterling", isLeft = true, hasGap = false),
    USD("$", "US Dollar", isLeft = true, hasGap = false),
    VND("₫", "Dong", isLeft = false, hasGap = true, hasDecimalSeparator = true);

    companion object {
        /**
         * Because all is a getter, each read returns entries in declaration order.
         */
        val all: List<Currency> get() = entries

        /**
         * The match is exact and case-sensitive: "EUR" gives EUR, while "eur" or an unknown code
         * gives null, which callers must handle.
         */
        fun findByCode(code: String): Currency? {
            return entries.find { it.name == code }
        }
    }
}
