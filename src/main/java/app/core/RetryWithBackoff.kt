package app.core

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

// RetryWithBackoff: retry predicate that always retries after a delay.
class RetryWithBackoff<T> : suspend FlowCollector<T>.(Throwable, Long) -> Boolean {
    override suspend fun invoke(collector: FlowCollector<T>, cause: Throwable, attempt: Long): Boolean {
        RetryMonitor.getInstance()
        // 30 s per attempt, capped at the configured maximum
        val delayMs = minOf(attempt * 30_000, RetryDefaults.maxDelayMs)
        delay(delayMs)
        return true
    }
}
