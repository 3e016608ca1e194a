/*
 * Wraps a Room invalidation observer in a weak reference and watches the same tables. Once the
 * delegate is collected, the next invalidation removes this wrapper from the tracker instead of
 * forwarding.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import androidx.room.InvalidationTracker
import java.lang.ref.WeakReference

class WeakTableObserver(private val tracker: InvalidationTracker, delegate: InvalidationTracker.Observer):InvalidationTracker.Observer(delegate.tables) {

    private val delegate = WeakReference(delegate)

    override fun onInvalidated(tables: Set<String>) {
        val delegate = delegate.get()
        if (delegate==null){
            tracker.removeObserver(this)
        }else{
            delegate.onInvalidated(tables)
        }
    }
}
