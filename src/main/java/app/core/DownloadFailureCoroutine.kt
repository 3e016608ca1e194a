/*
 * Marks one download as FAILED by updating its state through the repository's DAO.
 */
package app.core

import norrarix.ott.data.download.DownloadRepository

class DownloadFailureCoroutine(
    private val repository: DownloadRepository,
    private val downloadId: Long,
) {
    suspend fun run() {
        updateDownloadState(repository.dao, downloadId, "FAILED")
    }
}
