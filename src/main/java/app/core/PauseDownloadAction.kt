/*
 * Sets the stored state of one download, chosen by id, to "PAUSED" through the repository's dao.
 */
package app.core

import norrarix.ott.data.download.DownloadRepository

class PauseDownloadAction(
    private val repository: DownloadRepository,
    private val downloadId: Long,
) {
    suspend operator fun invoke() {
        AppContextHolder.updateDownloadState(repository.dao, downloadId, "PAUSED")
    }
}
