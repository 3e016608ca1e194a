/*
 * Provides a set that is built from other providers on first use. The first get() calls each
 * pending provider once, collects the results into a concurrent set and drops the pending
 * collection. Later calls return a read-only view of that same set.
 */
package app.core;

import com.google.firebase.inject.Provider;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class LazySetProvider implements Provider {
    public volatile Set pendingSets = null;
    public volatile Set resolvedSet;

    // Resolves the pending providers once and caches their results.
    @Override
    public final Object get() {
        // The volatile check lets calls after the first skip the lock entirely once the set
        // exists; the second check inside the lock stops two racing first callers from both
        // resolving.
        if (this.resolvedSet == null) {
            synchronized (this) {
                if (this.resolvedSet == null) {
                    this.resolvedSet = Collections.newSetFromMap(new ConcurrentHashMap());
                    synchronized (this) {
                        Iterator it = this.pendingSets.iterator();
                        while (it.hasNext()) {
                            this.resolvedSet.add(((Provider) it.next()).get());
                        }
                        // Clearing the pending providers releases them; they are not read again,
                        // because resolvedSet stays non-null from here on.
                        this.pendingSets = null;
                    }
                }
            }
        }
        return Collections.unmodifiableSet(this.resolvedSet);
    }
}
