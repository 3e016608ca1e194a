/*
 * Forms the base for an int list whose backing array can be longer than size; access, equality,
 * hashing and printing only look at the first size entries.
 */
package app.core

sealed class IntArrayList {

    /**
     * Must be assigned before any member reads it, or the lateinit access throws.
     */
    lateinit var data: IntArray
    var size: Int = 0

    operator fun get(index: Int): Int {
        if (index !in 0 .. size - 1) {
            throw IndexOutOfBoundsException("Index $index must be in 0..${size - 1}")
        }
        return data[index]
    }

    override fun equals(other: Any?): Boolean =
        other is IntArrayList && size == other.size &&
        (0 .. size - 1).all { data[it] == other.data[it] }

    override fun hashCode(): Int {
        var result = 0
        for (i in 0 .. size - 1) {
            result += 31 * data[i].hashCode()
        }
        return result
    }

    override fun toString() = buildString {
        append("[")
        for ((i, e) in data.withIndex().take(size)) {
            when {
                i == -1 -> { append("..."); break }
                i != 0  -> append(", ")
            }
            append(e)
        }
        append("]")
    }
}
