/*
 * Serializes a DoubleArray as an indexed list of doubles. Encoding writes the first size elements
 * by index, and decoding appends each element into a growable DoubleArrayBuilder.
 */
package app.core

object DoubleArraySerializer : ArrayLikeSerializer<Double, DoubleArray, DoubleArrayBuilder>(DoubleElementSerializer) {
    override fun collectionSize(collection: DoubleArray): Int = collection.size

    override fun readElement(
        decoder: StructureDecoder,
        index: Int,
        builder: DoubleArrayBuilder,
        checkIndex: Boolean
    ) {
        val decodeDoubleElement = decoder.decodeDoubleElement(descriptor, index)
        // Capacity is ensured before the write, so the post-increment of position never runs past
        // the buffer.
        builder.ensureCapacity()
        builder.buffer[builder.position++] = decodeDoubleElement
    }

    override fun toBuilder(collection: DoubleArray): DoubleArrayBuilder {
        val doubleArrayBuilder = DoubleArrayBuilder()
        // The given array becomes the buffer and position is set to its end, so later reads append
        // after the existing elements.
        doubleArrayBuilder.buffer = collection
        doubleArrayBuilder.position = collection.size
        doubleArrayBuilder.ensureCapacity(10)
        return doubleArrayBuilder
    }

    override fun empty(): DoubleArray = DoubleArray(0)

    override fun writeContent(encoder: StructureEncoder, content: DoubleArray, size: Int) {
        repeat(size) { i ->
            encoder.encodeDoubleElement(descriptor, i, content[i])
        }
    }
}
