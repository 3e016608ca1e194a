/*
 * Acts as a cancel handler that disposes every stored handle, in array order, when cancellation
 * fires.
 */
package app.core

class DisposeHandlersOnCancel(private val handles: Array<HandleEntry>) : CancelHandler {
    override fun onCancel(cause: Throwable?) = disposeAll()
    private fun disposeAll() {
        for (s in handles) s.handle.dispose()
    }

    override fun toString(): String = "DisposeHandlersOnCancel[$handles]"
}
