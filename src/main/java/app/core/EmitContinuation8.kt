/*
 * Hand-built continuation for ExceptionCapturingCollector.emit. When resumed, it stores the
 * result, sets the label's top bit and calls emit again, passing itself, so emit can continue from
 * its suspension point.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

@Suppress("ComplexRedundantLet")
internal class EmitContinuation8(
    val owner: ExceptionCapturingCollector,
    cont: Continuation<Any?>
) : ContinuationImpl(cont) {
    @JvmField
    var collector: ExceptionCapturingCollector? = null

    var result: Result<Any?> = Result.success(null)

    @JvmField
    var label: Int = 0

    /**
     * The value argument to emit is null; the resumed value is carried by the stored result.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? = result.let {
        this.result = it
        label = label or Int.MIN_VALUE // marks the continuation as resumed for emit
        @Suppress("UNCHECKED_CAST")
        val emit = ExceptionCapturingCollector::emit as (ExceptionCapturingCollector, Any?, Continuation<Any?>) -> Any?
        emit(owner, null, this)
    }
}
