@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

/**
 * FlowCollector that stores each emitted value in [target] and then throws
 * [AbortFlowException] to stop the collection right away.
 */
class ValueCollector(
    val target: Ref.ObjectRef<Any?>,
    val kind: Int
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        this.target.element = value
        // Throwing right after the store means only the first emitted value ever lands in target;
        // later emissions never happen.
        throw AbortFlowException(this)
    }
}
