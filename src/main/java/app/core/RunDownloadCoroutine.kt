/*
 * Pairs a repository with one download entity, so that one call to run starts that download.
 */
package app.core

import norrarix.ott.data.download.DownloadRepository
import norrarix.ott.data.local.entity.DownloadEntity

class RunDownloadCoroutine(
    private val repository: DownloadRepository,
    private val entity: DownloadEntity
) {
    suspend fun run() {
        repository.runDownload(entity)
    }
}
