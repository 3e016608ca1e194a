/*
 * A growable int buffer whose logical size is count, not elements.size. Growing at least doubles
 * capacity: a size-4 array asked for 5 becomes 8.
 */
package app.core

internal class PrimitiveIntList : BufferUtils() {
    var elements: IntArray = IntArray(0)
    var count = 0

    override fun size(): Int = count

    override fun toArray(): IntArray = elements.copyOf(count)

    override fun ensureCapacity(minCapacity: Int) {
        if (elements.size < minCapacity) {
            elements = elements.copyOf(maxOf(minCapacity, elements.size * 2))
        }
    }
}
