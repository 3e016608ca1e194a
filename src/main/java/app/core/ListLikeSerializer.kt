/*
 * Serializes collections of one element type as an ArrayList, HashSet or LinkedHashSet, chosen by
 * kind. The overrides are builder hooks. emptyBuilder or toBuilder gives a mutable target,
 * ensureBuilderCapacity and insertElement fill it, and toResult hands back that same object rather
 * than a copy.
 */
package app.core

import app.core.eX
import app.core.kA

// kind 0: ArrayList, 1: HashSet, any other value: LinkedHashSet
class ListLikeSerializer<T>(
    elementSerializer: kA<T>,
    private val kind: Int
) : SerializerBase<T, Collection<T>>(elementSerializer) {
    /**
     * Descriptor codes map kind 1 to 2, kind 2 to 3, and every other kind, including 0, to 1. Each
     * is built from elementSerializer.a().
     */
    private val builder = when (kind) {
        1 -> CollectionKindDescriptor(elementSerializer.a(), 2)
        2 -> CollectionKindDescriptor(elementSerializer.a(), 3)
        else -> CollectionKindDescriptor(elementSerializer.a(), 1)
    }

    override fun a(): eX = builder

    override fun emptyBuilder(): Any = when (kind) {
        0 -> ArrayList<T>()
        1 -> HashSet<T>()
        else -> LinkedHashSet<T>()
    }

    /**
     * Each cast assumes target came from this instance's emptyBuilder or toBuilder; any other
     * collection type throws ClassCastException.
     */
    override fun builderSize(target: Any): Int = when (kind) {
        0 -> (target as ArrayList<*>).size
        1 -> (target as HashSet<*>).size
        else -> (target as LinkedHashSet<*>).size
    }

    /**
     * Only the ArrayList case preallocates. The set branches just cast, so a wrong type still
     * fails while capacity is ignored.
     */
    override fun ensureBuilderCapacity(capacity: Int, target: Any) {
        when (kind) {
            0 -> (target as ArrayList<*>).ensureCapacity(capacity)
            1 -> target as HashSet<*>
            else -> target as LinkedHashSet<*>
        }
    }

    override fun builderIterator(target: Any): Iterator<*> = (target as Collection<*>).iterator()

    override fun collectionSize(target: Any): Int = (target as Collection<*>).size

    /**
     * Copies into a new builder of the chosen kind, e.g. kind 1 turns the list [a, a, b] into a
     * two-element set.
     */
    override fun toBuilder(collection: Any): Any = when (kind) {
        0 -> ArrayList(collection as Collection<T>)
        1 -> HashSet(collection as Collection<T>)
        else -> LinkedHashSet(collection as Collection<T>)
    }

    override fun toResult(target: Any): Any = when (kind) {
        0 -> target as ArrayList<T>
        1 -> target as HashSet<T>
        else -> target as LinkedHashSet<T>
    }

    /**
     * Only the list honours index, inserting there and shifting later elements. The sets ignore
     * index and drop a value that is already present.
     */
    override fun insertElement(index: Int, target: Any, value: Any) {
        when (kind) {
            0 -> (target as ArrayList<T>).add(index, value as T)
            1 -> (target as HashSet<T>).add(value as T)
            else -> (target as LinkedHashSet<T>).add(value as T)
        }
    }
}
