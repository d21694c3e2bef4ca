/*
 * Lets kotlinx.serialization store BigDecimal amounts as text and read them back with the
 * BigDecimal string constructor.
 */
package com.nortatro.expensetracker.util.backup

import java.math.BigDecimal
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// Written as a plain string so no precision is lost through a double.
object BigDecimalSerializer : KSerializer<BigDecimal> {
    /**
     * Declared as a string primitive, so formats write the value as text.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("BigDecimal", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: BigDecimal) {
        // toPlainString never uses exponent notation and keeps the scale: 1E+3 is written as 1000,
        // and 12.50 stays 12.50.
        encoder.encodeString(value.toPlainString())
    }

    override fun deserialize(decoder: Decoder): BigDecimal {
        // Text that is not a decimal number throws NumberFormatException, which fails the decode.
        return BigDecimal(decoder.decodeString())
    }
}
