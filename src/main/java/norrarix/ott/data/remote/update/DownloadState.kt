/*
 * States emitted by ApkDownloader.download are throttled Progress updates, then either Completed
 * with the written file or Failed with a user-facing message.
 */
package norrarix.ott.data.remote.update

import java.io.File

sealed class DownloadState {

    data class Progress(
        val downloadedBytes: Long,
        val totalBytes: Long,
        val speedKbps: Double,
    ) : DownloadState() {
        val fraction: Float
            get() = if (totalBytes > 0) (downloadedBytes.toFloat() / totalBytes).coerceIn(0f, 1f) else 0f
    }

    data class Completed(val file: File) : DownloadState()

    data class Failed(val message: String) : DownloadState()
}
