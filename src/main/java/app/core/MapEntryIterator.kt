/*
 * Walks an EntryArrayMap by position and doubles as the entry it returns. next moves index forward
 * and hands back this same object, so key, value, setValue, equals and hashCode all read the slot
 * at the current index. Those entry calls throw unless next has run since the last remove, which
 * canRemove tracks. remove deletes the current slot and steps index and lastIndex back by one, so
 * the element that slides into that slot is visited next.
 */
package app.core

import java.util.NoSuchElementException

class MapEntryIterator(map: EntryArrayMap) : MutableIterator<MutableMap.MutableEntry<Any?, Any?>>, MutableMap.MutableEntry<Any?, Any?> {
    val map: EntryArrayMap
    var canRemove: Boolean = false
    var lastIndex: Int
    var index: Int

    init {
        this.map = map
        lastIndex = map.size - 1
        index = -1
    }

    override val key: Any?
        // java.util.Map.Entry
        get() {
            if (!canRemove) {
                throw IllegalStateException("This container does not support retaining Map.Entry objects")
            }
            return map.colKeyAt(index)
        }

    override fun equals(other: Any?): Boolean {
        if (!canRemove) {
            throw IllegalStateException("This container does not support retaining Map.Entry objects")
        }
        if (other !is Map.Entry<*, *>) {
            return false
        }
        val other2 = other as Map.Entry<*, *>
        return other2.key == map.colKeyAt(index) && other2.value == map.colValueAt(index)
    }

    override fun hashCode(): Int {
        if (!canRemove) {
            throw IllegalStateException("This container does not support retaining Map.Entry objects")
        }
        val curKey: Any? = map.colKeyAt(index)
        val curVal: Any? = map.colValueAt(index)
        // Follows the Map.Entry hash rule: key hash xor value hash, with null counting as 0.
        return (if (curKey == null) 0 else curKey.hashCode()) xor if (curVal == null) 0 else curVal.hashCode()
    }

    // MutableIterator
    override fun hasNext(): Boolean {
        return index < lastIndex
    }

    override fun next(): MutableMap.MutableEntry<Any?, Any?> {
        if (!hasNext()) {
            throw NoSuchElementException()
        }
        ++index
        canRemove = true
        // A kept entry shows whatever slot a later next call moves to, not the one it was returned
        // for.
        return this as MutableMap.MutableEntry<Any?, Any?>
    }

    override fun remove() {
        if (!canRemove) {
            throw IllegalStateException()
        }
        map.colRemoveAt(index)
        // Example: size 3 at index 0, remove leaves index -1 and lastIndex 1, so next returns the
        // former second element at 0.
        --index
        --lastIndex
        canRemove = false
    }

    override val value: Any?
        // java.util.Map.Entry
        get() {
            if (!canRemove) {
                throw IllegalStateException("This container does not support retaining Map.Entry objects")
            }
            return map.colValueAt(index)
        }

    override fun setValue(newValue: Any?): Any? {
        if (!canRemove) {
            throw IllegalStateException("This container does not support retaining Map.Entry objects")
        }
        return map.colSetValue(index, newValue)
    }

    override fun toString(): String {
        return key.toString() + "=" + value
    }
}
