/*
 * Walks a chain of linked segments to find the first one whose id is at least the target and that
 * is not closed. When the chain ends, the walk appends new segments built by a factory.
 */
package app.core;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.jvm.functions.Function2;

public abstract class SegmentFinder {
    public static final ClosedToken closedMarker = new ClosedToken("CLOSED", 2);

    public static final Object findSegment(LinkedSegment segment, long targetId, Function2 segmentFactory) {
        while (true) {
            long ownId = segment.id;
            // A closed segment is passed over even when its id is high enough.
            if (ownId >= targetId && !segment.isClosed()) {
                return segment;
            }
            Object existingNext = SegmentNode.nextUpdater.get(segment);
            // The closed marker stored as next means the chain cannot grow, so the search returns
            // the marker instead of a segment.
            if (existingNext == closedMarker) {
                return closedMarker;
            }
            LinkedSegment next = (LinkedSegment) (SegmentNode) existingNext;
            if (next == null) {
                // The factory receives the current id plus one and the current segment, so segment
                // 4 produces segment 5.
                LinkedSegment created = (LinkedSegment) segmentFactory.invoke(Long.valueOf(segment.id + 1), segment);
                boolean linked = false;
                AtomicReferenceFieldUpdater updater;
                do {
                    updater = SegmentNode.nextUpdater;
                    // The link succeeds only while next is still null. If another thread links
                    // first, the loop stops and the outer pass reads that segment.
                    if (updater.compareAndSet(segment, null, created)) {
                        if (segment.isClosed()) {
                            segment.tryClose();
                        }
                        linked = true;
                        break;
                    }
                } while (updater.get(segment) == null);
                if (!linked) {
                    // Another segment was linked first; read it on the next pass.
                    continue;
                }
                next = created;
            }
            segment = next;
        }
    }
}
