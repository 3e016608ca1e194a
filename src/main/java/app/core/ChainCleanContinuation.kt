/*
 * A suspend state machine for AnalyticsLogger.emitAll. It keeps the collector, cache, sink and
 * flag across suspension points. label records where to resume, and invokeSuspend stores the
 * resumed value before re-entering emitAll with this same continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ChainCleanContinuation(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
	@JvmField
    var collector: ValueCollector2<*>? = null
	@JvmField
    var cache: ResponseCache? = null
	@JvmField
    var sink: ResultSink? = null
	@JvmField
    var done: Boolean = false
	@JvmField
    var label: Int = 0
	@JvmField
    var result: Any? = null

	/**
	 * The three leading arguments are passed as null and false; on re-entry the real values are
	 * read back from this object's fields.
	 */
	final override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // وسم الاستئناف ثم إعادة الدخول إلى الدالة المعلّقة
        this.label = this.label or Int.MIN_VALUE
        return AnalyticsLogger.emitAll(null, null, false, this)
    }
}
