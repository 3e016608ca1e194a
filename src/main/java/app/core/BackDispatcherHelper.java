/*
 * Thin wrappers over an activity's platform back-invocation dispatcher: fetch the dispatcher,
 * register a listener wrapped in an adapter callback, and unregister by handle. The callback that
 * registerCallback returns is the handle to pass later to unregisterCallback together with the
 * same dispatcher.
 */
package app.core;

import android.app.Activity;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import java.util.Objects;

public abstract class BackDispatcherHelper {
    public static OnBackInvokedDispatcher getBackDispatcher(Activity activity) {
        return activity.getOnBackInvokedDispatcher();
    }

    public static OnBackInvokedCallback registerCallback(Object dispatcher, BackInvocationListener listener) {
        // A null listener fails here, before anything is registered.
        Objects.requireNonNull(listener);
        BackCallbackAdapter callback = new BackCallbackAdapter(listener, 0);
        // The dispatcher arrives as Object and must be a platform OnBackInvokedDispatcher, or the
        // cast throws.
        BackDispatcherCompat.registerBackCallback((OnBackInvokedDispatcher) dispatcher, callback);
        return callback;
    }

    public static void unregisterCallback(Object dispatcher, Object handle) {
        OnBackInvokedCallback callback = BackDispatcherCompat.toBackCallback(handle);
        ((OnBackInvokedDispatcher) dispatcher).unregisterOnBackInvokedCallback(callback);
    }
}
