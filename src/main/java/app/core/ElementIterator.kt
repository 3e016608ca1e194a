/*
 * Implements a removable iterator over an ArrayMap's keys or values, or over an ArraySet's
 * entries. It walks the source by index and relies on the collection's positional accessors. The
 * count is captured at construction, so only removals made through this iterator are tracked.
 */
package app.core

import androidx.collection.ArrayMap
import androidx.collection.ArraySet

internal class ElementIterator(sourceSize: Int) : MutableIterator<Any?> {
    private var index = 0
    private var size: Int = sourceSize
    private var canRemove = false

    /**
     * 0 walks ArrayMap keys, 1 walks ArrayMap values, and 2 walks ArraySet entries.
     */
    private var kind: Int = 0

    constructor(source: ArrayMap<*, *>, kind: Int) : this(source.size) {
        this.kind = kind
        // The source is stored untyped, and each call casts it back according to kind.
        source_ = source
    }

    constructor(source: ArraySet<*>) : this(source.size) {
        kind = 2
        source_ = source
    }

    private var source_: Any? = null

    /**
     * The bound is the size captured at construction and lowered on each remove, not the live
     * collection size.
     */
    override fun hasNext() = index < size

    override fun next(): Any? {
        if (!hasNext()) throw NoSuchElementException()

        val result = when (kind) {
            0 -> (source_ as ArrayMap<*, *>).keyAt(index)
            1 -> (source_ as ArrayMap<*, *>).valueAt(index)
            else -> (source_ as ArraySet<*>).valueAt(index)
        }
        index++
        canRemove = true

        return result

    }

    override fun remove() {
        if (!canRemove) throw IllegalStateException("Call next() before removing an element.")

        when (kind) {
            // Stepping the index back keeps the element that shifts into the removed slot from
            // being skipped. With size 3, next returns slot 0 and sets index to 1; remove deletes
            // slot 0 and resets index to 0, and the next call returns the former slot 1.
            0 -> (source_ as ArrayMap<*, *>).removeAt(--index)
            1 -> (source_ as ArrayMap<*, *>).removeAt(--index)
            else -> (source_ as ArraySet<*>).removeAt(--index)
        }
        size--
        canRemove = false

    }
}
