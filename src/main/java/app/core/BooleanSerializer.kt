/*
 * Serializes a Boolean as a primitive BOOLEAN, writing and reading it directly with encodeBoolean
 * and decodeBoolean.
 */
package app.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

object BooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Boolean", PrimitiveKind.BOOLEAN)
override fun serialize(encoder: Encoder, value: Boolean)
{
    encoder.encodeBoolean(value)
}
override fun deserialize(decoder: Decoder): Boolean
{
    return decoder.decodeBoolean()
}
}
