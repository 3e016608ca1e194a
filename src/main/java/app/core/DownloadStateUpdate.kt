package app.core

import norrarix.ott.data.local.dao.DownloadDao

/** Sets a download's state, stamped with the current time. */
suspend fun updateDownloadState(dao: DownloadDao, downloadId: Long, newState: String) =
    dao.updateState(downloadId, newState, System.currentTimeMillis())
