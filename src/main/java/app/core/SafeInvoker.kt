package app.core

/**
 * Runs [runWithSuppressed]'s block with the given cause; if the block throws a different exception,
 * the cause is added to it as suppressed before it is rethrown.
 */
internal abstract class SafeInvoker private constructor() {

    companion object {

        suspend fun runWithSuppressed(
            me: kotlinx.coroutines.flow.FlowCollector<Any?>,
            block: suspend (kotlinx.coroutines.flow.FlowCollector<Any?>, Throwable?) -> Unit,
            cause: Throwable?
        ) {

            when (cause) {
                null -> {
                    block.invoke(me, null)
                }

                else -> {
                    try {
                        block.invoke(me, cause)
                    } catch (invocationError: Throwable) {
                        if (cause != invocationError) {
                            invocationError.addSuppressed(cause)
                        }
                        throw invocationError
                    }
                }
            }
        }
    }
}
