/*
 * Calls owner.retry() once and wraps its result in a ResultBox.
 */
package app.core

class SuspendRetryContinuation(private val owner: BufferedChannel) {
    suspend fun run(): ResultBox {
        val result = owner.retry()
        return ResultBox(result)
    }
}
