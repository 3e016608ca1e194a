/*
 * Array-backed collection in which only the first size entries of elements count. The lateinit
 * array must be assigned before any call. Lookups scan linearly, and equality compares elements
 * position by position.
 */
package app.core

abstract class ObjectArraySet {
    lateinit var elements: Array<Any?>
    var size = 0

    /**
     * Returns the first matching position below size, or -1 when there is no match or size is 0.
     */
    fun indexOf(element: Any?): Int {
        if (element == null) {
            for (index in 0 until size) {
                if (elements[index] == null) return index
            }
        } else {
            for (index in 0 until size) {
                if (element == elements[index]) return index
            }
        }
        return -1
    }

    override fun equals(other: Any?): Boolean {
        if (other !is ObjectArraySet) return false
        if (other.size != size) return false
        for (index in 0 until size) {
            // Order-sensitive: the same elements stored in a different order are not equal.
            if (elements[index] != other.elements[index]) return false
        }
        return true
    }

    override fun hashCode(): Int {
        var hashCode = 0
        for (index in 0 until size) {
            // Each element adds 31 times its hash, with null counting as 0, so the sum does not
            // depend on order.
            hashCode += 31 * (elements[index]?.hashCode() ?: 0)
        }
        return hashCode
    }

    override fun toString(): String {
        val builder = StringBuilder()
        builder.append("[")
        for (index in 0 until size) {
            if (index != 0) {
                builder.append(", ")
            }
            val element = elements[index]
            // An element that is the collection itself prints as a placeholder instead of
            // recursing.
            builder.append(if (element === this) "(this Collection)" else element.toString())
        }
        builder.append("]")
        return builder.toString()
    }
}
