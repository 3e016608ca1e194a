/*
 * Wraps a suspend block so it can be invoked later, returning its result.
 */
package app.core

class SuspendFunctionRunner(private val block: suspend () -> Any) {
    suspend fun invokeBlock(): Any? {
        return block.invoke()
    }
}
