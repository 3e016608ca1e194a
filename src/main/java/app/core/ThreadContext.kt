/*
 * Saves and restores the ThreadContextElement values of a coroutine context around a stretch of
 * code. The state returned by updateThreadContext2 must later be passed, with the same context, to
 * restoreThreadContext2, which undoes the update.
 */
package app.core

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement
import app.core.k40

object ThreadContext {
    val noThreadElements = NamedToken("NO_THREAD_ELEMENTS", 2)
    val countAccumulator = IndexedFunction2(7)
    val findThreadElement = IndexedFunction2(8)
    val setupStateFolder = IndexedFunction2(9)

    fun restoreThreadContext2(co: CoroutineContext, oldState: Any?) {
        if (oldState === noThreadElements) return
        if (oldState is k40) {
            val elements = oldState.c
            for (i in elements.indices.reversed()) {
                elements[i]!!.restoreThreadContext(co, oldState.b[i])
            }
            return
        }

        val element = co.fold(null, findThreadElement) as ThreadContextElement<Any?>
        element.restoreThreadContext(co, oldState)
    }

    fun countThreadElements(context: CoroutineContext): Any =
        context.fold(0, countAccumulator)!!

    /**
     * A null countOrElement is first resolved by counting. A count of 0 yields the sentinel, any
     * other Int builds the saved state by folding, and any other value is taken as the single
     * element to update.
     */
    fun updateThreadContext2(context: CoroutineContext, countOrElement: Any?): Any? {
        val count = countOrElement ?: countThreadElements(context)
        return when (count) {
            0 -> {
                noThreadElements
            }

            is Int -> {
                context.fold(k40(count, context), setupStateFolder)
            }

            else -> {
                (count as ThreadContextElement<Any?>).updateThreadContext(context)
            }
        }
    }
}
