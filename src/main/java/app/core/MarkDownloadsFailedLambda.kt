/*
 * Sets downloads to FAILED through the repository's DAO, using the given time.
 */
package app.core

import norrarix.ott.data.download.DownloadRepository

internal suspend fun markDownloadsFailed(repository: DownloadRepository, now: Long) {
    AppContextHolder.updateDownloadState(repository.dao, now, "FAILED")
}
