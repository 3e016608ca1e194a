/*
 * Unregisters a back callback from its dispatcher on cancel. If that callback is handling the
 * active back gesture, it is told about the cancellation first.
 */
package app.core

class CancellableHandle(
    private val dispatcher: OnBackPressedDispatcher,
    private val onBackPressedCallback: BackCallback,
) : Cancellable1 {
    override fun cancel() {
        dispatcher.callbacks.remove(onBackPressedCallback)
        if (dispatcher.activeCallback == onBackPressedCallback) {
            onBackPressedCallback.handleOnBackCancelled()
            dispatcher.activeCallback = null
        }
        onBackPressedCallback.removeCancellable(this)
        onBackPressedCallback.enabledChangedCallback?.invoke()
        // Cleared after being invoked, so a second cancel finds null and does not fire the
        // enabled-changed notification again.
        onBackPressedCallback.enabledChangedCallback = null
    }
}
