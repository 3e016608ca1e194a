/*
 * A list view over the first size entries of a FloatArray, with equality, hashing and printing
 * based on those entries.
 */
package app.core

abstract class AbstractFloatList {
    /**
     * Must be assigned before any method runs. It may be longer than size; entries past size are
     * ignored everywhere.
     */
    lateinit var values: FloatArray
    var size: Int = 0

    operator fun get(index: Int): Float {
        // The check uses size, not values.size, so index 3 fails when size is 3 even if the array
        // holds more.
        if (index < 0 || index >= this.size) {
            throw IndexOutOfBoundsException("Index $index must be in 0..${size - 1}")
        }
        return this.values[index]
    }

    final override fun equals(other: Any?): Boolean {
        if (other !is AbstractFloatList) {
            return false
        }
        if (other.size != this.size) {
            return false
        }
        val values = this.values
        val otherValues = other.values
        return (0 until this.size).all { index -> values[index] == otherValues[index] }
    }

    final override fun hashCode(): Int {
        val values = this.values
        var hash: Int = 0
        val endExclusive = this.size
        var index = 0
        while (index < endExclusive) {
            // Each element's hash is multiplied by 31 and summed, so order does not matter: [1, 2]
            // and [2, 1] hash alike, and the sum wraps on Int overflow.
            hash += values[index].hashCode() * 31
            index += 1
        }
        return hash
    }

    final override fun toString(): String {
        val values = this.values
        return (0 until this.size).joinToString(separator = ", ", prefix = "[", postfix = "]") { index -> values[index].toString() }
    }
}
