@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.core

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

/** Stores the first value accepted by [predicate] in [result], then aborts the collection. */
class TakeWhileCollector(
  val predicate: suspend (Any?) -> Boolean,
  val result: Ref.ObjectRef<Any?>,
  val kind: Int,
) : FlowCollector<Any?> {
  override suspend fun emit(value: Any?) {
    if (predicate(value)) {
      result.element = value
      // Throwing stops collection at the first match, so later values never overwrite the result.
      throw AbortFlowException(this)
    }
  }
}
