/*
 * Float buffer whose count marks the valid prefix of data.
 */
package app.core

internal class GrowableFloatArray : BufferUtils() {

    var data = FloatArray(0)
    var count = 0
    override val size: Int
        get() = count

    override fun toArray(): FloatArray = data.copyOf(count)
    override fun ensureCapacity(minCapacity: Int) {
        // Capacity at least doubles: a buffer of 4 asked for 5 grows to 8.
        if (data.size < minCapacity) data = data.copyOf(maxOf(minCapacity, data.size * 2))
    }
}
