/*
 * Serializes a Boolean as a primitive BOOLEAN, writing and reading it directly with encodeBoolean
 * and decodeBoolean.
 */
package app.core

object BooleanSerializer : KSerializer<Boolean> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor("kotlin.Boolean", PrimitiveKind.BOOLEAN)
override fun serialize(encoder: ValueEncoder, value: Boolean)
{
    encoder.encodeBoolean(value)
}
override fun deserialize(decoder: Decoder): Boolean
{
    return decoder.decodeBoolean()
}
}
