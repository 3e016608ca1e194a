/*
 * Iterator adapter that passes hasNext and remove straight to a backing iterator and runs each
 * element through the subclass's map as next returns it.
 */
package app.core;

import java.util.Iterator;

public abstract class MappingIterator implements Iterator {
    public final Iterator backingIterator;

    public MappingIterator(Iterator backingIterator) {
        // Calling getClass() on a null iterator throws NullPointerException here, during
        // construction, instead of later.
        backingIterator.getClass();
        this.backingIterator = backingIterator;
    }

    @Override
    public final boolean hasNext() {
        return this.backingIterator.hasNext();
    }

    @Override
    public final Object next() {
        return map(this.backingIterator.next());
    }

    @Override
    public final void remove() {
        this.backingIterator.remove();
    }

    public abstract Object map(Object element);
}
