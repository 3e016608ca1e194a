/*
 * Serializes UIntArray by writing each element as an Int through inline elements of the
 * descriptor, and reading them back into a UIntBuffer builder. The shared instance wraps the
 * standard UInt serializer.
 */
package app.core

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder

internal class UIntArraySerializer(primitiveSerializer: KSerializer<UInt>) : ArrayLikeSerializer<UInt, UIntArray, UIntBuffer>(
    primitiveSerializer
) {
    companion object {
        @JvmField
        val instance = UIntArraySerializer(UInt.serializer())
    }

    override fun UIntArray.collectionSize(): Int {
        return size
    }

    override fun readElement(
        decoder: CompositeDecoder,
        index: Int,
        builder: UIntBuffer,
        checkIndex: Boolean
    ) {
        // The Int is reinterpreted bit for bit, so 4294967295u is written as -1 and read back
        // unchanged.
        builder.append(
            decoder
                .decodeInlineElement(descriptor, index)
                .decodeInt()
                .toUInt()
        )
    }

    /**
     * copyOf keeps the builder's appends from writing into the caller's array.
     */
    override fun UIntArray.toBuilder(): UIntBuffer {
        return UIntBuffer()
            .apply { array = this@toBuilder.copyOf(); size = this@toBuilder.size }
            .apply { ensureCapacity(10) }
    }

    override fun empty(): UIntArray {
        return UIntArray(0)
    }

    override fun writeContent(
        encoder: CompositeEncoder,
        content: UIntArray,
        size: Int
    ) {
        repeat(size) { index ->
            encoder
                .encodeInlineElement(descriptor, index)
                .encodeInt(content[index].toInt())
        }
    }
}
