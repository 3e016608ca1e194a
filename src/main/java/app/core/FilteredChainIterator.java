/*
 * Iterates over the union of two collections held by a CollectionHolder: every item of first, then
 * the items of second that first does not contain. For first [a, b] and second [b, c] it yields a,
 * b, c.
 */
package app.core;

import java.util.Iterator;

public final class FilteredChainIterator extends BaseIterator {

    // Fields
    public final CollectionHolder source;
    public final Iterator primaryIterator;
    public final Iterator secondaryIterator;

    public FilteredChainIterator(CollectionHolder source) {
        this.source = source;
        this.primaryIterator = source.first.iterator();
        this.secondaryIterator = source.second.iterator();
    }

    @Override
    public final Object computeNext() {
        if (primaryIterator.hasNext()) {
            return primaryIterator.next();
        }
        // items of the second collection that the first one already holds are skipped
        while (secondaryIterator.hasNext()) {
            Object item = secondaryIterator.next();
            if (!source.first.contains(item)) {
                return item;
            }
        }
        // Setting state 3 and returning null marks that both sources are used up.
        this.state = 3;
        return null;
    }
}
