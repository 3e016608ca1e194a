/*
 * Iterates either the non-internal entries of an attribute store or the items of an indexed
 * collection, with behaviour chosen by the mode that each constructor sets. The two int fields
 * mean different things per mode. In store mode, a size snapshot detects changes made outside
 * remove(), and remove() keeps the snapshot and cursor in step after deleting the last returned
 * entry. Indexed mode reads items by index and rejects removal.
 */
package app.core;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class AttributeIterator implements Iterator {
    // 0 iterates an attribute store, 1 an indexed collection.
    public final int mode;
    // Attribute mode: expected store size. Indexed mode: next index.
    public int marker;
    // Attribute mode: current index. Indexed mode: end index.
    public int cursor;
    public final Iterable source;

    public AttributeIterator(AttributeStore source) {
        this.mode = 0;
        this.source = source;
        this.marker = source.size;
        this.cursor = 0;
    }

    public AttributeIterator(IndexedCollection source) {
        this.mode = 1;
        this.source = source;
        this.marker = 0;
        // The end index is captured once, so items added later are not visited.
        this.cursor = source.itemCount();
    }

    @Override
    public final boolean hasNext() {
        switch (this.mode) {
            case 0:
                AttributeStore attributeStore = (AttributeStore) this.source;
                // Any change in size not made through this iterator's remove() fails fast.
                if (attributeStore.size != this.marker) {
                    throw new ConcurrentModificationException("Use Iterator#remove() instead to remove attributes while iterating.");
                }
                // Skip internal keys.
                while (this.cursor < attributeStore.size && AttributeStore.isInternalKey(attributeStore.keys[this.cursor])) {
                    this.cursor++;
                }
                return this.cursor < attributeStore.size;
            default:
                return this.marker < this.cursor;
        }
    }

    @Override
    public final Object next() {
        switch (this.mode) {
            case 0:
                AttributeStore attributeStore = (AttributeStore) this.source;
                int size = attributeStore.size;
                if (size != this.marker) {
                    throw new ConcurrentModificationException("Use Iterator#remove() instead to remove attributes while iterating.");
                }
                int index = this.cursor;
                // next() does not skip internal keys itself, so call hasNext() first to move the
                // cursor past them.
                if (index >= size) {
                    throw new NoSuchElementException();
                }
                AttributeEntry attributeEntry = new AttributeEntry(attributeStore.keys[index], (String) attributeStore.values[index], attributeStore);
                this.cursor++;
                return attributeEntry;
            default:
                int next = this.marker;
                if (next >= this.cursor) {
                    throw new NoSuchElementException();
                }
                this.marker = next + 1;
                return ((IndexedCollection) this.source).itemAt(next);
        }
    }

    @Override
    public final void remove() {
        switch (this.mode) {
            case 0:
                // Requires a preceding next(). It steps back to the entry just returned and
                // removes it, then lowers the expected size so the next hasNext() check still
                // matches the store.
                int index = this.cursor - 1;
                this.cursor = index;
                ((AttributeStore) this.source).remove(index);
                this.marker--;
                return;
            default:
                throw new UnsupportedOperationException();
        }
    }
}
