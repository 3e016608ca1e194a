/*
 * Names each new thread with a prefix chosen at construction and a per-factory counter.
 */
package app.core

import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

class WorkThreadFactory(private val wmPrefix: Boolean) : ThreadFactory {
    private val threadCount = AtomicInteger(0)

    /**
     * incrementAndGet starts at 1, so the first thread is "WM.task-1" or "androidx.work-1".
     */
    override fun newThread(runnable: Runnable): Thread = Thread(
        runnable,
        StringBuilder(
            if (wmPrefix) {
                "WM.task-"
            } else {
                "androidx.work-"
            },
        ).append(threadCount.incrementAndGet()).toString(),
    )
}
