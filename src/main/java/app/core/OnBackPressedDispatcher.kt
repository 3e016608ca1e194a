package app.core

import android.os.Build
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlin.collections.ArrayDeque
import app.core.XM
import app.core.ZM
import app.core.aN
import app.core.bN

/**
 * Registers [OnBackPressedCallback] instances and dispatches a back press to the most
 * recently added enabled one, or to the fallback action when none is enabled.
 */
internal class OnBackPressedDispatcher (
    private val fallbackAction: Runnable?
) {
    /**
     * Null below API 33, so no platform back callback is ever registered there.
     */
    private val onBackInvokedCallback: OnBackInvokedCallback? = when {
        android.os.Build.VERSION.SDK_INT < 33 -> null
        // From API 34 the first lambda fixes the topmost enabled callback as active, so a later
        // press or cancel reaches that same one.
        android.os.Build.VERSION.SDK_INT >= 34 ->
            ZM.a.a(
                { activeCallback = callbacks.lastOrNull { it.isEnabled } },
                { },
                { onBackPressed() },
                { cancelBack() }
            )
        else -> XM.a.a { onBackPressed() }
    }

    /**
     * Tracks platform registration so register and unregister each run once per change of state.
     */
    private var backInvokedRegistered = false

    var dispatcher: OnBackInvokedDispatcher? = null

    /**
     * Last computed "any enabled" result; the platform dispatcher is touched only when this flips.
     */
    private var hasEnabledCallbacks = false

    /**
     * The registered callbacks; the most recently added one is last and is asked first.
     */
    private val callbacks = ArrayDeque<OnBackPressedCallback>()

    /**
     * Cleared by every press and cancel, so one gesture reaches one callback.
     */
    private var activeCallback: OnBackPressedCallback? = null

    /**
     * Adds a new [OnBackPressedCallback] tied to the [lifecycle owner's][LifecycleOwner]
     * [lifecycle][Lifecycle]. Nothing is added if that lifecycle is already destroyed.
     *
     * The callbacks that have been registered most recently will receive the callback first.
     *
     * @param owner The LifecycleOwner which controls when the callback should be invoked.
     * @param onBackPressedCallback The callback to add.
     */
    fun addCallback(owner: LifecycleOwner, onBackPressedCallback: OnBackPressedCallback) {
        val lifecycle = owner.lifecycle
        if (lifecycle.currentState == Lifecycle.State.DESTROYED) {
            // Already destroyed, ignore
            return
        }
        val cancellable =
            aN(
                this,
                lifecycle,
                onBackPressedCallback
            )
        onBackPressedCallback.addCancellable(cancellable)
        // Counted before the change listener is installed, so the current enabled state is already
        // reflected.
        updateEnabledCallbacks()
        onBackPressedCallback.setEnabledChangedCallback(
            ::updateEnabledCallbacks
        )
    }

    /**
     * Add a new [OnBackPressedCallback] that is called before any previously added
     * [OnBackPressedCallback]. This callback's [OnBackPressedCallback.handleOnBackPressed]
     * will only be called while it is [enabled][OnBackPressedCallback.isEnabled].
     *
     * @param onBackPressedCallback The callback to add
     * @return the handle that was registered with the callback
     */
    fun addCancellableCallback(onBackPressedCallback: OnBackPressedCallback): bN {
        // Added last, so lastOrNull finds it before older callbacks.
        callbacks.add(onBackPressedCallback)
        val cancellable = bN(this, onBackPressedCallback)
        onBackPressedCallback.addCancellable(cancellable)
        updateEnabledCallbacks()
        onBackPressedCallback.setEnabledChangedCallback(
            ::updateEnabledCallbacks
        )
        return cancellable
    }

    /**
     * Sends the back cancelled event to the active callback, or else to the topmost enabled one.
     *
     * The fallback action is not invoked.
     */
    fun cancelBack() {
        // The active callback is cancelled even if it has since been disabled.
        val cancelCallback = activeCallback ?: callbacks.lastOrNull { it.isEnabled }
        activeCallback = null
        cancelCallback?.handleOnBackCancelled()
    }

    /**
     * Invokes [OnBackPressedCallback.handleOnBackPressed] of the active callback, or else of the
     * topmost enabled [OnBackPressedCallback], or the fallback action if no callbacks
     * are enabled.
     */
    fun onBackPressed() {
        val invokeCallback = activeCallback ?: callbacks.lastOrNull { it.isEnabled }
        // Cleared before the handler runs, so the next press picks its target again.
        activeCallback = null
        if (invokeCallback != null) {
            invokeCallback.handleOnBackPressed()
            return
        }
        // Reached only when nothing is active or enabled; a null fallback makes the press a no-op.
        fallbackAction?.run()
    }

    /**
     * No effect until dispatcher is set, or when the platform callback is null below API 33.
     */
    fun updateBackInvokedCallback(isEnabled: Boolean) {
        val dispatcher = dispatcher
        val callback = onBackInvokedCallback
        if (dispatcher != null && callback != null) {
            val factory = XM.a
            if (isEnabled && !backInvokedRegistered) {
                factory.b(
                    dispatcher, OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback
                )
                backInvokedRegistered = true
            } else if (!isEnabled && backInvokedRegistered) {
                factory.c(dispatcher, callback)
                backInvokedRegistered = false
            }
        }
    }

    /**
     * Only a change in whether any callback is enabled reaches the platform, and only on API 33
     * and up.
     */
    fun updateEnabledCallbacks() {
        val oldHasEnabled = hasEnabledCallbacks
        hasEnabledCallbacks = callbacks.any { it.isEnabled }
        if (oldHasEnabled != hasEnabledCallbacks) {
            if (Build.VERSION.SDK_INT >= 33) {
                updateBackInvokedCallback(hasEnabledCallbacks)
            }
        }
    }
}
