/*
 * Serializes LongArray element by element with LongSerializer. Decoding appends each long to a
 * PrimitiveLongList builder, growing it before every write. Encoding emits the first size values
 * in index order.
 */
package app.core

/**
 * Serializer for [LongArray].
 *
 * @see PrimitiveLongList
 */

object LongArraySerializer : ArrayLikeSerializer<Long, LongArray, PrimitiveLongList>(LongSerializer) {
    override fun LongArray.collectionSize() = size

    /**
     * The builder adopts this array as its storage with count equal to its length, so decoded
     * elements are appended after the existing ones.
     */
    override fun LongArray.toBuilder(): PrimitiveLongList {
        val builder = PrimitiveLongList()
        builder.values = this
        builder.count = this.size
        builder.ensureCapacity(10)
        return builder
    }

    override fun emptyContent() = LongArray(0)

    override fun readElement(decoder: Decoder2, index: Int, builder: PrimitiveLongList, checkIndex: Boolean) {
        val value = decoder.decodeLongElement(descriptor, index)
        // Make room for one more element before appending it.
        builder.ensureCapacity()
        builder.values[builder.count++] = value
    }

    /**
     * Only indices below size are written, so slots of content past size are never encoded.
     */
    override fun writeContent(encoder: Encoder, content: LongArray, size: Int) {
        for (i in 0 until size) encoder.encodeLongElement(descriptor, i, content[i])
    }
}
