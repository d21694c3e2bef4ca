/*
 * Lets kotlinx.serialization store a Currency enum constant as its name and read it back by
 * looking that name up.
 */
package com.nortatro.expensetracker.util.backup

import com.nortatro.expensetracker.util.Currency
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// The constant name is the currency's code.
object CurrencySerializer : KSerializer<Currency> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("Currency", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: Currency) {
        // The Kotlin constant name is written, so renaming a constant changes what new backups
        // hold.
        encoder.encodeString(value.name)
    }

    override fun deserialize(decoder: Decoder): Currency {
        // valueOf is case-sensitive and throws IllegalArgumentException for a name that matches no
        // constant.
        return Currency.valueOf(decoder.decodeString())
    }
}
