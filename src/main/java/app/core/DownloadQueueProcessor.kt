/*
 * Runs queued downloads one at a time. Under the repository's mutex it starts a job for the next
 * queued entry only when processingId is empty. When that job completes, it clears the slot and
 * calls process again, so the queue drains one entry after another.
 */
package app.core

import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.withLock
import norrarix.ott.data.download.DownloadRepository

class DownloadQueueProcessor(private val repository: DownloadRepository) {
    suspend fun process(): Unit = repository.queueMutex.withLock {
        if (repository.processingId == null) {
            val entity = repository.dao.getNextQueued() ?: return@withLock
            repository.processingId = entity.id

            // Start the job for this entry
            val job = repository.scope.launch { RunDownloadCoroutine(repository, entity).run() }
            repository.activeJobs[entity.id] = job
            // The handler cannot suspend, so it launches a coroutine that takes the lock to clear
            // state. It calls process only after releasing the lock, because a Mutex is not
            // reentrant.
            job.invokeOnCompletion {
                repository.scope.launch {
                    repository.queueMutex.withLock {
                        repository.processingId = null
                        repository.activeJobs.remove(entity.id)
                    }
                    process()
                }
            }
        }
    }
}
