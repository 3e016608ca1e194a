/*
 * Finishes one download record based on a shared boolean flag. When the flag is set, it fetches
 * the subtitle, marks the row completed and exports the files. Otherwise it saves the current byte
 * count with status PAUSED. Both the flag and the progress are Ref holders, so their values are
 * read when run is called.
 */
package app.core

import java.io.File
import kotlin.jvm.internal.Ref
import norrarix.ott.data.download.DownloadRepository
import norrarix.ott.data.local.entity.DownloadEntity

private class DownloadFinisher(
    private val paused: Ref.BooleanRef,
    private val repository: DownloadRepository,
    private val entity: DownloadEntity,
    private val downloadId: Long,
    private val outputFile: File,
    private val progress: Ref.LongRef,
    private val totalSize: Long
) {
    suspend fun run() {
        if (paused.element) {
            val subtitle = repository.downloadSelectedSubtitle(entity)
            // A missing subtitle is stored as an empty path, not null.
            repository.dao.markCompleted(downloadId, outputFile.absolutePath, subtitle?.absolutePath.orEmpty(), "COMPLETED", System.currentTimeMillis())
            repository.exportToPublicDownloads(entity, outputFile, subtitle)
            return
        }
        repository.dao.updateProgress(downloadId, progress.element, totalSize, "PAUSED", System.currentTimeMillis())
    }
}
