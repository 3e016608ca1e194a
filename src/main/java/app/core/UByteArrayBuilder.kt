/*
 * Growable unsigned byte buffer. Growth at least doubles capacity, and snapshot copies only the
 * first size bytes.
 */
package app.core

class UByteArrayBuilder : BufferUtils() {
    var data = UByteArray(0)
    var size = 0

    override fun snapshot() = data.copyOf(size)

    override fun ensureCapacity(i: Int) {
        if (data.size < i) data = data.copyOf(maxOf(i, data.size * 2))
    }

    override fun position(): Int = size
}
