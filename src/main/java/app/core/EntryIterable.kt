/*
 * Makes an ElementSource iterable; each iterator() call builds a new ItemIterator.
 */
package app.core

class EntryIterable(val descriptor: ElementSource) : Iterable<Int?> {
    override fun iterator(): Iterator<Int?> {
        return ItemIterator(descriptor)
    }
}
