/*
 * Combines coroutine contexts. When a context carries ThreadContextMarker, it also finds the
 * nearest ThreadContextState among a continuation's caller frames. newCoroutineContext merges
 * through mergeContexts and then adds AppDispatchers.dispatcher when the result has no
 * interceptor.
 */
package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

object CoroutineContextUtils {
    @JvmStatic
    fun mergeContexts(context: CoroutineContext, element: CoroutineContext, isNew: Boolean): CoroutineContext {
        val hasDispatcher = context.fold(false) { has, element -> has || element is CoroutineDispatcher }
        val elementHasDispatcher = element.fold(false) { has, element -> has || element is CoroutineDispatcher }
        if (!hasDispatcher && !elementHasDispatcher) return context + element else {
            val elem = Ref.ObjectRef<CoroutineContext>()
            elem.element = element
            var resultContext = context.fold<CoroutineContext>(EmptyCoroutineContext) { acc, el -> acc + el }
            if (elementHasDispatcher) {
                elem.element = element.fold<CoroutineContext>(EmptyCoroutineContext) { acc, el -> acc + el }
            }
            return resultContext + elem.element
        }
    }

    @JvmStatic
    fun CoroutineScope.newCoroutineContext(context: CoroutineContext): CoroutineContext {
        val combined = mergeContexts(coroutineContext, context, true)
        val dispatcher = AppDispatchers.dispatcher
        // A scope holding only a Job and a name element gets AppDispatchers.dispatcher appended. A
        // context that already has any ContinuationInterceptor is returned unchanged.
        if (combined !== dispatcher && combined.get(ContinuationInterceptor.Key) == null) return combined.plus(dispatcher) else return combined
    }

    // Walks up the caller frames (stopping at a ScopeFrame) to find the nearest ThreadContextState.
    @JvmStatic
    fun notifyCallerFrame(continuation: Continuation<*>, context: CoroutineContext, result: Any?): ThreadContextState? {
        if (continuation is CoroutineStackFrame) {
            // Without ThreadContextMarker in the context, no frame walk happens and null is
            // returned.
            if (context[ThreadContextMarker] != null) {
                var frame: CoroutineStackFrame? = continuation
                var state: ThreadContextState? = null
                while (true) {
                    // The starting continuation is never tested as a ThreadContextState; the walk
                    // starts at its caller. Reaching a ScopeFrame or the end of the chain leaves
                    // state null, so nothing is updated.
                    if (frame !is ScopeFrame) {
                        frame = frame?.callerFrame
                        if (frame == null) break
                        if (frame is ThreadContextState) {
                            state = frame
                            break
                        }
                        continue
                    }
                    break
                }
                state?.updateThreadContext(context, result)
                return state
            }
        }
        return null
    }
}
