/*
 * Abstract callback with update and key-handling hooks, plus a process-wide set of weak references
 * to instances that is guarded by one lock. unregister scans that set while holding the lock and
 * removes both the matching instance and any entry whose referent has already been
 * garbage-collected.
 */
package app.core;

import androidx.collection.ArraySet;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;

public abstract class CallbackRegistry {
    public static final int maxBackStackSize;
    public static final ArraySet registrations;
    public static final Object lock;

    static {
        new ArrayDeque<>();
        maxBackStackSize = -100;
        registrations = new ArraySet(0);
        lock = new Object();
    }

    public static void unregister(CallbackRegistry callbackRegistry) {
        synchronized (lock) {
            ArraySet set = registrations;
            ElementIterator elementIterator = new ElementIterator(set);
            while (elementIterator.hasNext()) {
                // Elements are WeakReferences, so get() returns null once the registry has been
                // collected.
                CallbackRegistry other = (CallbackRegistry) ((WeakReference) elementIterator.next()).get();
                // drops the given registry and any entry whose referent was collected
                if (other == callbackRegistry || other == null) {
                    elementIterator.remove();
                }
            }
        }
    }

    public abstract void onUpdate();

    public abstract boolean handleKey(int key);
}
