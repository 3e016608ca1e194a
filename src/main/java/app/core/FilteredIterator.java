/*
 * Lazily yields only those elements of a source iterator that pass a test, using BaseIterator's
 * computeNext protocol. Kind 0 tests each element with an ElementFilter. Kind 1 keeps elements
 * contained in a CollectionHolder's allowed collection while iterating over the same holder's
 * source.
 */
package app.core;

import java.util.Iterator;

public final class FilteredIterator extends BaseIterator {
    public final int kind;
    public final Iterator source;
    public final Object filter;

    public FilteredIterator(Iterator source, ElementFilter filter) {
        super();
        this.kind = 0;
        this.source = source;
        this.filter = filter;
    }

    @Override
    public final Object computeNext() {
        switch (kind) {
            case 0: {
                Object next;
                // Rejected elements are consumed and skipped, so one computeNext call may advance
                // the source many times. For example, source [1, 2, 3] with a filter accepting x >
                // 2 pulls all three elements to return 3.
                do {
                    Iterator source = this.source;
                    if (!source.hasNext()) {
                        // 3 marks the iterator as exhausted
                        state = 3;
                        return null;
                    }
                    next = source.next();
                } while (!((ElementFilter) filter).apply(next));
                return next;
            }
            default: {
                Object next;
                do {
                    Iterator source = this.source;
                    if (!source.hasNext()) {
                        state = 3;
                        return null;
                    }
                    next = source.next();
                } while (!((CollectionHolder) filter).allowed.contains(next));
                return next;
            }
        }
    }

    public FilteredIterator(CollectionHolder holder) {
        super();
        this.kind = 1;
        this.filter = holder;
        // Both the filter and the source come from the same holder, and the iterator is taken
        // once, at construction.
        this.source = holder.source.iterator();
    }
}
