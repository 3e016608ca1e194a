package app.core

class PrimitiveLongList : BufferUtils() {
    var values = LongArray(0)
    var count = 0

    override fun toArray() = values.copyOf(count)

    // Grows to at least twice the current size to limit reallocations.
    override fun ensureCapacity(min: Int) {
        if (values.size < min) values = values.copyOf(maxOf(min, values.size * 2))
    }

    override fun size() = count
}
