/*
 * Computes a work spec's next run time, stores it in the shared counter, then cancels the progress
 * future.
 */
package app.core

import androidx.work.impl.model.WorkSpec
import java.util.concurrent.atomic.AtomicLong
import com.google.common.util.concurrent.ListenableFuture

class LiveTvViewModel2(
    private val workSpecRepo: WorkSpecRepository,
    private val workSpec: WorkSpec,
    private val hintBuilder: AtomicLong,
    private val progress: ListenableFuture<*>,
) {
    suspend fun invoke() {
        val nextRunAt = workSpecRepo.calculateNextRunTime(workSpec)
        hintBuilder.set(nextRunAt)
        progress.cancel(true)
    }
}
