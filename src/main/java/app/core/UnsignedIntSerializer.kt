/*
 * Serializes UInt values as inline Ints. It reuses the built-in UInt descriptor, so formats encode
 * these values the same way as the standard UInt serializer.
 */
package app.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

// ── UInt kotlinx.serialization support ───────────────────────────────

object UnsignedIntSerializer : KSerializer<UInt> {
    // Inline descriptor named "kotlin.UInt" over the Int serializer.
    override val descriptor: SerialDescriptor =
        UInt.serializer().descriptor

    override fun serialize(encoder: Encoder, value: UInt) {
        // toInt keeps the bit pattern, so 4294967295u is written as -1, and toUInt on read turns
        // -1 back into 4294967295u.
        encoder.encodeInline(descriptor).encodeInt(value.toInt())
    }

    override fun deserialize(decoder: Decoder): UInt {
        return decoder.decodeInline(descriptor).decodeInt().toUInt()
    }
}
