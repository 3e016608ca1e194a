/*
 * Encodes a ULongArray element by element as signed longs through inline element encoders.
 * Decoding reads each long back, converts it to ULong and appends it to a ULongArrayBuilder.
 */
package app.core

internal object ULongArraySerializer : ArrayLikeSerializer<ULong, ULongArray, ULongArrayBuilder>(ULongDescriptorHolder) {
    override fun collectionSize(o: Any): Int = (o as ULongArray).size

    override fun emptyArray(): Any = ULongArray(0)

    override fun toBuilder(o: Any): Any {
        val content = o as ULongArray
        val builder = ULongArrayBuilder()
        // The existing array becomes the buffer, with position at its end, so decoded elements are
        // appended after the current content.
        builder.buffer = content
        builder.position = content.size
        builder.ensureCapacity(10)
        return builder
    }

    override fun readElement(decoder: Decoder2, index: Int, builder: Any, checkIndex: Boolean) {
        builder as ULongArrayBuilder
        val element = decoder.decodeInlineElement(descriptor, index).decodeLong().toULong()
        builder.ensureCapacity()
        builder.buffer[builder.position++] = element
    }

    override fun writeContent(encoder: Encoder, value: Any, size: Int) {
        val content = value as ULongArray
        for (i in 0 until size) {
            encoder.encodeInlineElement(descriptor, i).encodeLong(content[i].toLong())
        }
    }
}
