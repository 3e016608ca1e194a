/*
 * Stores unsigned ints in a backing array that at least doubles when it grows. build copies only
 * the first size slots.
 */
package app.core

/**
 * Growable buffer of unsigned ints.
 */
@OptIn(ExperimentalUnsignedTypes::class)
internal class UIntBuffer : BufferUtils() {
    var array = UIntArray(0)
    var size = 0

    override fun ensureCapacity(minCapacity: Int) {
        if (array.size < minCapacity) {
            // From 4 slots, a need of 5 gives 8, while a need of 20 gives 20.
            val newSize = minCapacity.coerceAtLeast(array.size * 2)
            array = array.copyOf(newSize)
        }
    }

    override fun size() = size

    override fun build() = array.copyOf(size)
}
