/*
 * Exposes the DAO's download list as a StateFlow and passes the repository's speeds through
 * unchanged. Pause, resume, cancel and delete go to the repository by id, and the entity overloads
 * unwrap the id first. buildLocalLink turns a download's file path into a VideoLink with a file
 * URI and an optional subtitle path.
 */
package norrarix.ott.presentation.downloads

import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.stateIn
import norrarix.ott.data.download.DownloadRepository
import norrarix.ott.data.local.dao.DownloadDao
import norrarix.ott.data.local.entity.DownloadEntity
import norrarix.ott.data.remote.aflaam.VideoLink
import norrarix.ott.presentation.watch.VideoLinksStore

@HiltViewModel
class DownloadsViewModel @Inject constructor(
    dao: DownloadDao,
    private val downloadRepository: DownloadRepository,
    private val videoLinksStore: VideoLinksStore
) : ViewModel() {

    /**
     * Starts as an empty list until the DAO's first emission, and keeps collecting for 5000 ms
     * after the last subscriber leaves, so a quick resubscribe reuses the running query.
     */
    val downloads = dao.getAllDownloads()
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    val speeds = downloadRepository.speeds

    fun pause(id: Long) = downloadRepository.pause(id)
    fun resume(id: Long) = downloadRepository.resume(id)
    fun delete(id: Long) = downloadRepository.delete(id)

    fun pause(entity: DownloadEntity) = pause(entity.id)
    fun resume(entity: DownloadEntity) = resume(entity.id)
    fun cancel(entity: DownloadEntity) = downloadRepository.cancel(entity.id)
    fun delete(entity: DownloadEntity) = delete(entity.id)

    /**
     * Package a completed download as a [VideoLink] whose URL is the local file URI.
     */
    fun buildLocalLink(entity: DownloadEntity): VideoLink? {
        // A download with no recorded file path yields no link.
        val path = entity.filePath ?: return null

        // recorded subtitle if it still exists, else a "dl_<id>.srt" file next to the download
        val subtitlePath = entity.subtitlePath?.takeIf { File(it).exists() }
            ?: File(File(path).parentFile, "dl_${entity.id}.srt").takeIf { it.exists() }?.absolutePath

        val uri = Uri.fromFile(java.io.File(path)).toString()
        return VideoLink(
            quality = entity.quality,
            url = uri,
            subtitleUrl = subtitlePath
        )
    }
}
