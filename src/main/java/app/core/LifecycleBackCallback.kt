/*
 * Ties a back callback's registration to a lifecycle: each start registers it through the
 * dispatcher and keeps the returned handle, stop cancels that handle, and destroy tears everything
 * down through cancel.
 */
package app.core

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.core.ba
import app.core.cN

/**
 * Registers [callback] with [dispatcher] whenever the lifecycle starts, cancels
 * that registration when it stops, and removes itself entirely on destroy.
 */
class LifecycleBackCallback(
        private val dispatcher: cN,
        private val lifecycle: Lifecycle,
        private val callback: BackCallback
) : LifecycleEventObserver, ba {
    private var pendingHandle: CancellableHandle? = null

    init {
        lifecycle.addObserver(this)
    }

    /**
     * Detaches from the lifecycle and the callback before cancelling the held handle; clearing the
     * field makes a repeated call a no-op.
     */
    override fun cancel() {
        lifecycle.removeObserver(this)
        callback.removeCancellable(this)
        pendingHandle?.cancel()
        pendingHandle = null
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (event == Lifecycle.Event.ON_START) {
            pendingHandle = dispatcher.b(callback)
        } else if (event == Lifecycle.Event.ON_STOP) {
            pendingHandle?.cancel()
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            cancel()
        }
    }
}
