package app.core

import kotlinx.coroutines.CoroutineScope
import norrarix.ott.data.download.DownloadRepository

/** Runs once a download job has ended and been forgotten: the queue moves on to the next entry. */
class DownloadCompletionTask(
    private val repository: DownloadRepository,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        repository.processQueue()
    }
}
