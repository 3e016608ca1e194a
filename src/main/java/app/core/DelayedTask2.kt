package app.core

import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope

class DelayedTask2(
    private val state: AtomicBoolean,
    private val lock: Ref.ObjectRef<Any?>,
    private val studios: Ref.ObjectRef<Any?>,
    gate: CompletionListener,
    private val scope: CoroutineScope,
) {
    private val gate: Listener = gate

    internal suspend fun start() {
        // Waits 12 000 ms (12 s) before finishing, then completes through WebPageLoader with a
        // null value.
        DelayHelper.delay(12000L)
        // The constructor only accepts a CompletionListener, so this cast always holds.
        val cont = gate as CompletionListener
        WebPageLoader.complete(state, lock, studios, cont, scope, null)
    }
}
