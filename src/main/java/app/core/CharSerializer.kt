/*
 * Serializes a Char as one primitive char value through kotlinx.serialization, writing it with
 * encodeChar and reading it back with decodeChar under the serial name kotlin.Char.
 */
package app.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object CharSerializer : KSerializer<Char> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Char", PrimitiveKind.CHAR)

    override fun serialize(encoder: Encoder, value: Char) { encoder.encodeChar(value) }
    override fun deserialize(decoder: Decoder): Char = decoder.decodeChar()
}
