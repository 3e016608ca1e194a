/*
 * Delivers activity results for one key only while the lifecycle owner is started. On start it
 * installs the callback and flushes any result that arrived earlier. On stop it detaches the
 * callback, so new results wait as pending. On destroy it unregisters the key.
 */
package app.core

import android.os.Bundle
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

internal class ResultRegistryObserver(
    private val registry: ResultRegistry,
    private val key: String,
    private val callback: ResultCallback<Any?>,
    private val contract: ResultContract<Any, *>,
) : LifecycleEventObserver {
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        if (Lifecycle.Event.ON_START == event) {
            registry.callbacks[key] = CallbackRecord(contract, callback)
            if (key in registry.pendingResults) {
                val output = registry.pendingResults[key]
                // The result is removed before dispatch, so it is delivered only once.
                registry.pendingResults.remove(key)
                callback.dispatch(output)
            }
            @Suppress("DEPRECATION")
            val pendingIntent = registry.pendingBundle.getParcelableCompat<ActivityResultParcel>(key)
            if (pendingIntent != null) {
                @Suppress("DEPRECATION")
                registry.pendingBundle.remove(key)
                // A parcelled result is parsed through the contract. If both stores hold a result,
                // the callback runs twice.
                val output = contract.parseResult(pendingIntent.data, pendingIntent.resultCode)
                callback.dispatch(output)
            }
        } else if (Lifecycle.Event.ON_STOP == event) {
            registry.callbacks.remove(key)
        } else if (Lifecycle.Event.ON_DESTROY == event) {
            registry.unregister(key)
        }
    }
}
