/*
 * Serializes CharArray values element by element through ElementEncoder and decodes them by
 * appending chars into a CharArrayBuilder, with CharSerializer passed to the base class as the
 * element serializer.
 */
package app.core

object CharArraySerializer : ArrayLikeSerializer<Char, CharArray, CharArrayBuilder>(CharSerializer) {
    override fun collectionSize(collection: CharArray): Int {
        return collection.size
    }

    override fun writeContent(
        encoder: ElementEncoder,
        content: CharArray,
        size: Int
    ) {
        for (i in 0 until size) {
            val char = content[i]
            encoder.encodeCharElement(this.descriptor, i, char)
        }
    }

    override fun readElement(
        decoder: ElementDecoder,
        index: Int,
        builder: CharArrayBuilder,
        checkIndex: Boolean
    ) {
        val value = decoder.decodeCharElement(this.descriptor, index)
        builder.ensureCapacity()
        // The index argument only selects which element to decode; the char is stored at
        // builder.position after ensureCapacity, and the position then advances by one.
        builder.buffer[builder.position++] = value
    }

    override fun toBuilder(content: CharArray): CharArrayBuilder {
        val builder = CharArrayBuilder()
        builder.buffer = content
        builder.position = content.size
        builder.ensureCapacity(10)
        return builder
    }

    override fun empty(): CharArray {
        return CharArray(0)
    }
}
