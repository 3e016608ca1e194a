/*
 * Event loop for a thread that parks while idle; wakeUp unparks it when work arrives from another
 * thread.
 */
package app.core

import java.util.concurrent.locks.LockSupport
import kotlin.coroutines.CoroutineContext

class BlockingEventLoop(
    context: CoroutineContext,
    private val parkedThread: Thread,
    private val queue: LimitedDispatcher
) : EventLoop(context, true) {
    override fun wakeUp(state: Any?) {
        // A call from the loop's own thread needs no unpark, because that thread is running rather
        // than parked.
        if (Thread.currentThread() !== parkedThread) {
            LockSupport.unpark(parkedThread)
        }
    }
}
