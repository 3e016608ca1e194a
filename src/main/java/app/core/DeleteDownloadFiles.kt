/*
 * Deletes a download's media file, its subtitle file and a separate dl_<id>.srt in the downloads
 * directory, then removes its database row.
 */
package app.core

import java.io.File
import kotlinx.coroutines.CoroutineScope
import norrarix.ott.data.download.DownloadRepository

class DeleteDownloadFiles(val repo: DownloadRepository, val id: Long) : suspend (CoroutineScope) -> Unit {
        override suspend fun invoke(p1: CoroutineScope) {
            // File deletion failures are ignored; the database row is removed regardless.
            repo.dao.getById(id)?.let { entity ->
                entity.filePath?.let { runCatching { File(it).delete() } }
                entity.subtitlePath?.let { runCatching { File(it).delete() } }
            }
            runCatching { File(repo.downloadsDir(), "dl_$id.srt").delete() }
            repo.dao.delete(id)
        }

    }
