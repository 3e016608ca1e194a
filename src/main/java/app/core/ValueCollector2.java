/*
 * Declares one suspending emit call that receives a value and a Continuation.
 */
package app.core;

import kotlin.coroutines.Continuation;

public interface ValueCollector2 {
    Object emit(Object value, Continuation continuation);
}
